/*
 * Embeddable task key, built with no id or from a string or long through BaseEntity.
 */
package de.lanvibex.mybib.el.task;

import javax.persistence.Embeddable;

import de.lanvibex.mybib.repository.BaseEntity;

@Embeddable
public class TaskId extends BaseEntity {

	private static final long serialVersionUID = 1;

	public TaskId() {
	}
	
	public TaskId(String id) {
		super(id);
	}

	public TaskId(long id) {
		super(id);
	}

}
