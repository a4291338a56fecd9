/*
 * Key type with no state of its own; both constructors hand off to BaseEntity.
 */
package de.lanvibex.mybib.el.identifier;

import de.lanvibex.mybib.repository.BaseEntity;

/**
 * A type representing item keys.
 */
public class ItemKey extends BaseEntity {
	
	private static final long serialVersionUID = 1;

	public ItemKey() {
	}
	
	public ItemKey(String idstr) {
		super(idstr);
	}
	
}
