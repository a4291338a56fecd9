/*
 * Embeddable id for roles, adding nothing beyond the AccountId base but its type.
 */
package de.lanvibex.mybib.el.account;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class RoleId extends AccountId implements Serializable {
	private static final long serialVersionUID = 1L;

	public RoleId() {}
	public RoleId(String id) {
		super(id);
	}
}
