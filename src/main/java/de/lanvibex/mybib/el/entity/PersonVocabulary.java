/*
 * Declares the generic person entity type and nine field keys. Each key is its getType() value
 * followed by a '#' fragment. Several vocabularies extend this interface, so their own keys sit
 * beside these while their entity types differ.
 */
package de.lanvibex.mybib.el.entity;

public interface PersonVocabulary {

	public static final EntityType personType = new EntityType("entity.person");
	public static final String lastNameUri = personType.getType() + "#lastname";
	public static final String firstNameUri = personType.getType() + "#firstname";
	public static final String pndUri = personType.getType() + "#pnd";
	public static final String lccnUri = personType.getType() + "#lccn";
	public static final String viafUri = personType.getType() + "#viaf";
	public static final String birthDateUri = personType.getType() + "#birthdate";
	public static final String birthPlaceUri = personType.getType() + "#birthplace";
	public static final String deathDateUri = personType.getType() + "#deathdate";
	public static final String deathPlaceUri = personType.getType() + "#deathplace";

}
