/*
 * Serializable record naming an entry by its WorkstationEntryId, with a name, a WorkstationType
 * and the WorkstationId of a workstation; every field has a getter and setter and nothing is
 * validated.
 */
package de.lanvibex.mybib.el.transfer;

import de.lanvibex.mybib.el.workstation.WorkstationEntryId;
import de.lanvibex.mybib.el.workstation.WorkstationId;
import de.lanvibex.mybib.el.workstation.WorkstationType;

import java.io.Serializable;

public class WorkstationEntry implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private WorkstationEntryId workstationEntryId;
	private String name;
	private WorkstationType type;
	/**
	 * A second id, independent of workstationEntryId; the constructor sets both without comparing
	 * them.
	 */
	private WorkstationId workstationId;

	public WorkstationEntry(WorkstationEntryId workstationEntryId, String name,
			WorkstationType type, WorkstationId workstationId) {
		super();
		// Assigns all four values as given, nulls included.
		this.workstationEntryId = workstationEntryId;
		this.name = name;
		this.type = type;
		this.workstationId = workstationId;
	}

	public WorkstationEntryId getWorkstationEntryId() {
		return workstationEntryId;
	}

	public void setWorkstationEntryId(WorkstationEntryId workstationEntryId) {
		this.workstationEntryId = workstationEntryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public WorkstationType getType() {
		return type;
	}

	public void setType(WorkstationType type) {
		this.type = type;
	}

	public WorkstationId getWorkstationId() {
		return workstationId;
	}

	public void setWorkstationId(WorkstationId workstationId) {
		this.workstationId = workstationId;
	}

}
