/*
 * Lifecycle states of a task; each toString returns the constant's own name, the string Task
 * stores.
 */
package de.lanvibex.mybib.el.task;

import java.io.Serializable;

public enum TaskExecutionStatus implements Serializable {
	
	UNKNOWN  ("UNKNOWN"),
	QUEUED   ("QUEUED"),
	RUNNING  ("RUNNING"),
	ABORTED  ("ABORTED"),
	FINISHED ("FINISHED"),
	;
	
	private String value;
	
	private TaskExecutionStatus(String value) {
		this.value = value;
	}
	
	@Override
	public String toString() {
		return value;
	}
	
}
