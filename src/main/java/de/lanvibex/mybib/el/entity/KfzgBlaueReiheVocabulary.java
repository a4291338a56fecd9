/*
 * Declares a Kfzg subtype entity type and its group key, inheriting the Kfzg and person keys.
 */
package de.lanvibex.mybib.el.entity;

public interface KfzgBlaueReiheVocabulary extends KfzgVocabulary {

	public static final EntityType kfzgBlaueReiheType = new EntityType("entity.person.kfzg.blauereihe");
	public static final String groupUri = kfzgBlaueReiheType.getType() + "#group";
}
