/*
 * Embeddable key for workstation groups, built on BaseEntity.
 */
package de.lanvibex.mybib.el.workstation;

import java.io.Serializable;

import javax.persistence.Embeddable;

import de.lanvibex.mybib.repository.BaseEntity;

@Embeddable
public class WorkstationGroupId extends BaseEntity implements Serializable {
	// Declaration
	private static final long serialVersionUID = 1;

	// Implementation
	public WorkstationGroupId() {
		super();
	}

	public WorkstationGroupId(String id) {
		super(id);
	}

	/**
	 * Shared instances created once at class load, with the string ids root and all.
	 */
	public static final WorkstationGroupId ROOT = new WorkstationGroupId("root");
	public static final WorkstationGroupId ALL = new WorkstationGroupId("all");
}
