package de.lanvibex.mybib.el.workstation;

import javax.persistence.Embeddable;

import de.lanvibex.mybib.repository.BaseEntity;

/**
 * Type of a workstation entry; equal by name.
 */
@Embeddable
public class WorkstationType extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * A no-argument constructor, as JPA requires for an embeddable class.
	 */
	public WorkstationType() {
	}

	public WorkstationType(String name) {
		super(name);
	}
}
