/*
 * Serializable, read-only description of one setting: name, untyped value, type name, source and
 * editability, fixed at construction since there are no setters.
 */
package de.lanvibex.mybib.el.transfer;

import de.lanvibex.mybib.util.Settings.Editable;
import de.lanvibex.mybib.util.Settings.Source;

import java.io.Serializable;

public class PropertyValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private Object value;
	private String type;
	private Source source;
	/**
	 * The FALSE default never survives, because the only constructor assigns editable, even a
	 * null.
	 */
	private Editable editable = Editable.FALSE;

	public PropertyValue(String name, Object value, String type, Source source, Editable editable) {
		super();
		this.name = name;
		this.value = value;
		this.type = type;
		this.source = source;
		this.editable = editable;
	}

	public String getName() {
		return name;
	}
	public Object getValue() {
		return value;
	}
	public String getType() {
		return type;
	}
	public Source getSource() {
		return source;
	}
	public Editable getEditable() {
		return editable;
	}

}
