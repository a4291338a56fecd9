package de.lanvibex.mybib.el.identifier;

import java.io.Serializable;

import de.lanvibex.mybib.repository.BaseEntity;

/**
 * A type representing an identifier for items.
 */
public class ItemId extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	public ItemId() {
	}
	
	/**
	 * The value is held by BaseEntity, built from idstr.
	 */
	public ItemId(String idstr) {
		super(idstr);
	}
	
}
