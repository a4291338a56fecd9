/*
 * Serializable group record with id, name, description and a set of member workstation ids; the
 * constructor leaves the set empty.
 */
package de.lanvibex.mybib.el.transfer;

import de.lanvibex.mybib.el.workstation.WorkstationGroupId;
import de.lanvibex.mybib.el.workstation.WorkstationId;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class WorkstationGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private WorkstationGroupId id;
	private String name;
	private String description;
	private Set<WorkstationId> workstationIds = new HashSet<WorkstationId>();
	
	public WorkstationGroup(WorkstationGroupId id, String name, String description) {
		super();
		this.id = id;
		this.name = name;
		this.description = description;
	}

	public WorkstationGroupId getId() {
		return id;
	}
	public void setId(WorkstationGroupId id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDescription() {
		return description;
	}

	public void setWorkstationIds(Set<WorkstationId> ids) {
		// Guards against passing back the group's own set: without it, clear() would empty that
		// set before addAll copied from it, losing every id.
		if (ids == workstationIds) return;
		workstationIds.clear();
		// Copies ids in, so later edits to the argument don't reach the group; a null argument
		// throws here, after the set was already cleared.
		workstationIds.addAll(ids);
	}
	
	public Set<WorkstationId> getWorkstationIds() {
		return workstationIds;
	}

}
