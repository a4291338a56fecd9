/*
 * Serializable holder for an entity's summary: URI, type, label, data set name and update time. It
 * has no field map and no tab, unlike EntityData. Setting the label derives nothing here; each
 * value is only stored and returned.
 */
package de.lanvibex.mybib.el.entity;

import java.io.Serializable;

public class EntityInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uri;
	private EntityType type;
	private String label;
	private String dataSetName;
	private long updated;
	
	public EntityInfo() {
	
	}
	
	/**
	 * Sets all five values at once; the no-argument constructor leaves them null or zero.
	 */
	public EntityInfo(String uri, EntityType type, String label, String dataSetName, long updated) {
		this.uri = uri;
		this.type = type;
		this.label = label;
		this.dataSetName = dataSetName;
		this.updated = updated;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public EntityType getType() {
		return type;
	}

	public void setType(EntityType type) {
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setDataSetName(String dataSetName) {
		this.dataSetName = dataSetName;
	}

	public String getDataSetName() {
		return dataSetName;
	}

	public long getUpdated() {
		return updated;
	}

	public void setUpdated(long updated) {
		this.updated = updated;
	}
}
