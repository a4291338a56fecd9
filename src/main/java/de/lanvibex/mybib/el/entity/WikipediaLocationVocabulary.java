/*
 * Declares only the Wikipedia location entity type, without any field keys.
 */
package de.lanvibex.mybib.el.entity;

public interface WikipediaLocationVocabulary {

	public static final EntityType wikipediaLocationType = new EntityType("entity.wikipedia.location");
}
