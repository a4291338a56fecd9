/*
 * Outcome of a task; toString returns each constant's own name, which Task stores as a string.
 */
package de.lanvibex.mybib.el.task;

import java.io.Serializable;

public enum TaskResultStatus implements Serializable {
	
	UNKNOWN("UNKNOWN"),
	SUCCESS("SUCCESS"),
	FAILED ("FAILED");
	
	private String value;
	
	private TaskResultStatus(String value) {
		this.value = value;
	}
	
	@Override
	public String toString() {
		return value;
	}

}
