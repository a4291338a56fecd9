/*
 * Variant of WorkstationEntry that adds no fields and shares the workstation_entry table. Only its
 * value reference in the workstationtype column tells its rows apart from other entry types.
 */
package de.lanvibex.mybib.el.workstation;

import java.io.Serializable;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

@Entity(name = WorkstationReference.ENTITY_NAME)
@Table(name = "workstation_entry")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "workstationtype", discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue(value = "reference")
public class WorkstationReference extends WorkstationEntry implements Serializable {
	// Declaration
	private static final long serialVersionUID = 1;
	/**
	 * This entity name differs from the table name that it shares with the other entry types.
	 */
	public static final String ENTITY_NAME = "doculib_workstation_reference";

}
