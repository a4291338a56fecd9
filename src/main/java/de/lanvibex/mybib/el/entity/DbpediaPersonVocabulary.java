/*
 * Declares the DBpedia person entity type and four image field keys. Each key is that type's
 * getType() value followed by a '#' fragment. The person field keys are inherited from
 * PersonVocabulary.
 */
package de.lanvibex.mybib.el.entity;

public interface DbpediaPersonVocabulary extends PersonVocabulary {

	public static final EntityType dbpediaPersonType = new EntityType("entity.dbpedia.person");
	public static final String thumbImageUri = dbpediaPersonType.getType() + "#imageurl-thumb";
	public static final String depictionImageUri = dbpediaPersonType.getType() + "#imageurl-depiction";
	public static final String rightsImageUri = dbpediaPersonType.getType() + "#imageurl-rights";
	public static final String miniatureImageUri = dbpediaPersonType.getType() + "#imageurl-miniatur";

}
