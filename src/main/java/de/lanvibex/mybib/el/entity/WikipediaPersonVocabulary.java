/*
 * Declares the Wikipedia person type, inheriting both the person and Wikipedia field keys.
 */
package de.lanvibex.mybib.el.entity;

public interface WikipediaPersonVocabulary extends PersonVocabulary, WikipediaVocabulary{

	public static final EntityType wikipediaPersonType = new EntityType("entity.wikipedia.person");
}
