/*
 * Serializable pairing of a locked entity with an int lock count; HostService.getObjectLocks
 * returns these as map values keyed by the same entity.
 */
package de.lanvibex.mybib.el.transfer;

import de.lanvibex.mybib.repository.BaseEntity;

import java.io.Serializable;

/**
 * Object lock info.
 */
public class ObjectLock implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private BaseEntity objectId;
	/**
	 * Stored unchecked; nothing here keeps it positive.
	 */
	private int lockCount;
	
	public ObjectLock(BaseEntity objectId, int lockCount) {
		this.objectId = objectId;
		this.lockCount = lockCount;
	}

	public BaseEntity getObjectId() {
		return objectId;
	}

	public void setObjectId(BaseEntity objectId) {
		this.objectId = objectId;
	}

	public int getLockCount() {
		return lockCount;
	}

	public void setLockCount(int lockCount) {
		this.lockCount = lockCount;
	}
}
