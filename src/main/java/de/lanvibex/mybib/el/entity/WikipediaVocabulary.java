/*
 * Declares the Wikipedia entity type and four field keys built from its getType() value.
 * WikipediaPersonVocabulary inherits these keys.
 */
package de.lanvibex.mybib.el.entity;

public interface WikipediaVocabulary {

	public static final EntityType wikipediaType = new EntityType("entity.wikipedia");
	public static final String nameUri = wikipediaType.getType() + "#name";
	public static final String imageUrl = wikipediaType.getType() + "#imageurl";
	public static final String typeUri = wikipediaType.getType() + "#typ";
	public static final String alternativeNameUri = wikipediaType.getType() + "#alternative-name";
}
