/*
 * Serializable holder for one application's id, type, name, permission subject type and named
 * properties, with a setter for each.
 */
package de.lanvibex.mybib.el.transfer;

import de.lanvibex.mybib.el.access.PermissionSubjectType;
import de.lanvibex.mybib.el.application.ApplicationId;
import de.lanvibex.mybib.el.application.ApplicationType;
import de.lanvibex.mybib.repository.Property;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

/**
 * Application data.
 */
public class ApplicationEntry implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private ApplicationId appId;
	private ApplicationType type;
	private String name;
	/**
	 * The constructor does not set this, so it stays the "unknown" subject type until
	 * setPermissionSubjectType is called.
	 */
	private PermissionSubjectType permissionSubjectType = new PermissionSubjectType("unknown");
	private Map<String, Property> props = new Hashtable<String, Property>();

	public ApplicationEntry(ApplicationId appId, ApplicationType type,
			String name, Map<String, Property> props) {
		super();

		this.appId = appId;
		this.type = type;
		this.name = name;
		
		// copy props
		for (Property prop : props.values()) {
			// Keys come from each property's own getName(), not the incoming map's keys, and null
			// values are skipped; two properties with one name keep the later in iteration order,
			// and a null name makes the Hashtable throw NullPointerException.
			if(prop==null) continue;
			this.props.put(prop.getName(), prop);
		}
	}

	public ApplicationId getApplicationId() {
		return appId;
	}
	public void setApplicationId(ApplicationId appId) {
		this.appId = appId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ApplicationType getType() {
		return type;
	}
	public void setType(ApplicationType type) {
		this.type = type;
	}
	public PermissionSubjectType getPermissionSubjectType() {
		return permissionSubjectType;
	}
	public void setPermissionSubjectType(PermissionSubjectType type) {
		this.permissionSubjectType = type;
	}
	public Map<String, Property> getProperties() {
		return props;
	}
	/**
	 * Stores the caller's map itself, bypassing the constructor's null filtering and name keys.
	 */
	public void setProperties(Map<String, Property> props) {
		this.props = props;
	}

}
