/*
 * Declares the Kfzg person entity type and its comment key, adding to the person keys.
 */
package de.lanvibex.mybib.el.entity;

public interface KfzgVocabulary extends PersonVocabulary {

	public static final EntityType kfzgType = new EntityType("entity.person.kfzg");
	public static final String commentUri = kfzgType.getType() + "#comment";
}
