/*
 * Declares only the united location entity type, with no field keys.
 */
package de.lanvibex.mybib.el.entity;

public interface UnitedLocationVocabulary {

	public static final EntityType unitedLocationType = new EntityType("entity.united.location");

}
