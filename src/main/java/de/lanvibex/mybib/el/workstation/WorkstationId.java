/*
 * Embeddable key for a workstation; both constructors defer to BaseEntity, and
 * Workstation.getNodeId reads its string back through getId.
 */
package de.lanvibex.mybib.el.workstation;

import java.io.Serializable;

import javax.persistence.Embeddable;

import de.lanvibex.mybib.repository.BaseEntity;

@Embeddable
public class WorkstationId extends BaseEntity implements Serializable {
	// Declaration
	private static final long serialVersionUID = 1;

	// Implementation
	public WorkstationId() {
		super();
	}

	public WorkstationId(String id) {
		super(id);
	}
}
