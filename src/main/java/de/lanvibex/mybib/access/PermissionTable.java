/*
 * Serializable table of permission lists per element, handed out per principal by
 * AccessService.getPermissionTable. Both accessors synchronize on the table, and an element with
 * no entry yields null.
 */
package de.lanvibex.mybib.access;

import de.lanvibex.mybib.el.access.Permission;
import de.lanvibex.mybib.repository.BaseEntity;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class PermissionTable implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Maps each element to the list of permissions attached to it.
	 */
	private Map<BaseEntity, List<Permission>> permissionsMap = new Hashtable<BaseEntity, List<Permission>>();

	/**
	 * Replaces any list stored for an equal element. Hashtable throws NullPointerException for a
	 * null element or list.
	 */
	public synchronized void setPermissions(BaseEntity elm, List<Permission> perms) {
		permissionsMap.put(elm, perms);
	}

	public synchronized List<Permission> getPermissions(BaseEntity elm) {
		return permissionsMap.get(elm);
	}
}
