/*
 * Embeddable key for workstation entries; both constructors defer to BaseEntity, and the
 * one-argument form passes the given string id.
 */
package de.lanvibex.mybib.el.workstation;

import java.io.Serializable;

import javax.persistence.Embeddable;

import de.lanvibex.mybib.repository.BaseEntity;

@Embeddable
public class WorkstationEntryId extends BaseEntity implements Serializable {
	// Declaration
	private static final long serialVersionUID = 1;

	// Implementation
	public WorkstationEntryId() {
		super();
	}

	public WorkstationEntryId(String id) {
		super(id);
	}
}
