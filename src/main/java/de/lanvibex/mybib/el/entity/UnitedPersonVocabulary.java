/*
 * Declares only the united person entity type, with no field keys or parent.
 */
package de.lanvibex.mybib.el.entity;

public interface UnitedPersonVocabulary {

	public static final EntityType unitedPersonType = new EntityType("entity.united.person");
}
