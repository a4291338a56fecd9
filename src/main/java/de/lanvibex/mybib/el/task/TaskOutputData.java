/*
 * Persists a task's output as a byte array in a blob column of the taskoutputdata table, keyed by
 * a TaskId.
 */
package de.lanvibex.mybib.el.task;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Lob;

@Entity(name = TaskOutputData.ENTITY_NAME)
@javax.persistence.Table(name = "taskoutputdata")
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public class TaskOutputData implements Serializable {
	
	private static final long serialVersionUID = 1L;

	final public static String ENTITY_NAME = "doculib_taskoutputdata";

	@EmbeddedId
	@GeneratedValue
	private TaskId id;
	/**
	 * Package-private, so classes in this package can read or set it directly without going
	 * through setData.
	 */
	byte data[] = null;

	public TaskOutputData() {
	}
	
	public TaskOutputData(byte data[]) {
		this.data = data;
	}

	@Id
	public TaskId getId() {
		return this.id;
	}
	
	public void setId(TaskId id) {
		this.id = id;
	}
	
	@Column(columnDefinition="blob")
	@Lob
	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		// Same as a plain assignment: null is stored as null, and the array is kept by reference,
		// not copied.
		this.data = null;
		if (data != null) {
			this.data = data;
		}
	}
	
}
