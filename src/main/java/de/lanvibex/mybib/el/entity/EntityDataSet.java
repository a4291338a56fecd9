/*
 * Persistent data set record with two values: a URI prefix, used as the primary key, and a display
 * label. ENTITY_NAME names both the entity and its table.
 */
package de.lanvibex.mybib.el.entity;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

@Entity(name = EntityDataSet.ENTITY_NAME)
@Table(name = EntityDataSet.ENTITY_NAME)
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public class EntityDataSet implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String ENTITY_NAME = "entity_dataset";

	/**
	 * The one-argument constructor sets only this key; the label stays null until setLabel is
	 * called.
	 */
	@EmbeddedId
	@GeneratedValue
	private String uriPrefix;
	private String label;

	public EntityDataSet() {

	}

	public EntityDataSet(String uriPrefix) {
		this.uriPrefix = uriPrefix;
	}

	@Id
	public String getUriPrefix() {
		return uriPrefix;
	}

	public void setUriPrefix(String uriPrefix) {
		this.uriPrefix = uriPrefix;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
