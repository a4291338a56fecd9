package de.lanvibex.mybib.el.task;

import javax.persistence.Embeddable;

import de.lanvibex.mybib.repository.BaseEntity;

/**
 * Type of a task (e.g. CHECK_REPOSITORY); equal by name.
 */
@Embeddable
public class TaskType extends BaseEntity {

	private static final long serialVersionUID = 1L;

	public TaskType() {
	}

	public TaskType(String name) {
		super(name);
	}
}
