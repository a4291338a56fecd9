/*
 * Persistent record for one entity, keyed by its URI. It holds a label, type, data set name,
 * update time and a map of string fields stored as a blob. Setting the label also sets the
 * one-character tab column, which is indexed, so entities can be selected by initial letter. Field
 * values are read through getField, with an optional default when a key is absent.
 */
package de.lanvibex.mybib.el.entity;

import com.sun.istack.NotNull;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity(name = EntityData.ENTITY_NAME)
@Table(name = EntityData.ENTITY_NAME)
@org.hibernate.annotations.Table(appliesTo = EntityData.ENTITY_NAME, indexes = {
	@Index(name = "entity_index_tab", columnNames = { "tab" }) })
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public class EntityData implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String ENTITY_NAME = "entity";

	@EmbeddedId
	@GeneratedValue
	private String uri;
	// setLabel writes either a lowercase letter a to z or '#' here.
	private String tab;
	private EntityType type;
	private String label;
	private String dataSetName;
	private long updated;
	// Created non-null and never replaced, because setFields copies into it. A Hashtable rejects
	// null keys and values, so putAll throws on a map holding either.
	private Hashtable<String, String> fields = new Hashtable<String, String>();

	public EntityData() {
	}

	public EntityData(String uri) {
		this.uri = uri;
	}

	@Id
	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	@Column(name = "tab")
	@NotNull
	public String getTab() {
		return tab;
	}

	public void setTab(String tab) {
		this.tab = tab;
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

	// Derives the tab from the lowercased first character: "Berlin" gives "b", while "Ärzte" and
	// "1848" give "#" because only a to z qualify, and "" gives "#". A null label throws after the
	// label field is assigned but before the tab changes.
	public void setLabel(String label) {
		this.label = label;
		// update tab
		char tab = '#';
		if (label.length() > 0) {
			char firstchar = label.toLowerCase().charAt(0);
			if (firstchar >= 'a' && firstchar <= 'z')
				tab = firstchar;
		}
		setTab("" + tab);
	}

	public String getDataSetName() {
		return dataSetName;
	}

	public void setDataSetName(String dataSetName) {
		this.dataSetName = dataSetName;
	}

	public void setUpdated(long updated) {
		this.updated = updated;
	}

	public long getUpdated() {
		return updated;
	}

	@Column(columnDefinition = "blob")
	@Lob
	public Hashtable<String, String> getFields() {
		return fields;
	}

	// A null map leaves the current fields untouched. Otherwise old entries are cleared first, so
	// the result holds exactly the given entries.
	public void setFields(Map<String, String> fields) {
		if (fields != null) {
			this.fields.clear();
			this.fields.putAll(fields);
		}
	}

	public String getField(String fieldname) {
		return getFields().get(fieldname);
	}

	// The map cannot store null values, so defval is returned exactly when the key is absent.
	public String getField(String fieldname, String defval) {
		String ret = getFields().get(fieldname);
		if (ret == null) {
			ret = defval;
		}
		return ret;
	}
}
