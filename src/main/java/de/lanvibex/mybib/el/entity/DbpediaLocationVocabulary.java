/*
 * Declares the DBpedia location entity type and one key appended to its type string.
 */
package de.lanvibex.mybib.el.entity;

public interface DbpediaLocationVocabulary {

	public static final EntityType dbpediaLocationType = new EntityType("entity.dbpedia.location");
	public static final String placeTypeUri = dbpediaLocationType.getType() + "#place-type";
}
