package de.lanvibex.mybib.el.entity;

import java.io.Serializable;

/**
 * Type of an entity (e.g. "entity.person"). An open set of values: equal to another
 * EntityType or to a String with the same type name.
 */
public class EntityType implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;

	public EntityType() {
	}

	public EntityType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof EntityType) {
			other = ((EntityType) other).type;
		}
		// A null type equals nothing, not even another EntityType with a null type; a String is
		// compared by content.
		return type != null && other instanceof String && type.equals(other);
	}

	@Override
	public int hashCode() {
		// Uses the String's hash, so an EntityType and its name hash alike.
		return type == null ? 0 : type.hashCode();
	}

	@Override
	public String toString() {
		return type;
	}
}
