/*
 * Base JPA entity for named entries that each point at one workstation by id. It and its
 * subclasses share the workstation_entry table under SINGLE_TABLE inheritance. The string column
 * workstationtype tells the rows apart, and rows of this class carry the value entry.
 */
package de.lanvibex.mybib.el.workstation;

import java.io.Serializable;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

@Entity(name = WorkstationEntry.ENTITY_NAME)
@Table(name = "workstation_entry")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "workstationtype", discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue(value = "entry")
public class WorkstationEntry implements Serializable {
	// Declaration
	private static final long serialVersionUID = 1;
	/**
	 * This entity name differs from the table name workstation_entry, which other entry types also
	 * use.
	 */
	public static final String ENTITY_NAME = "doculib_workstation_entry";
	@EmbeddedId
	@GeneratedValue
	private WorkstationEntryId id;
	private WorkstationId workstationId;
	private String name;

	// Implementation
	public void setId(WorkstationEntryId id) {
		this.id = id;
	}

	@Id
	public WorkstationEntryId getId() {
		return this.id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Renames the referenced id's own id attribute to this table's workstationId column.
	 */
	@AttributeOverrides(@AttributeOverride(name = "id", column = @Column(name = "workstationId")))
	public WorkstationId getWorkstationId() {
		return workstationId;
	}

	public void setWorkstationId(WorkstationId workstationId) {
		this.workstationId = workstationId;
	}
}
