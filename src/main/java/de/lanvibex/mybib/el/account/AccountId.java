/*
 * Shared base id type that the user, group and role ids extend; as a mapped superclass it has no
 * table of its own.
 */
package de.lanvibex.mybib.el.account;

import de.lanvibex.mybib.repository.BaseEntity;

import java.io.Serializable;

import javax.persistence.MappedSuperclass;

/**
 * Account id base class.
 */
@MappedSuperclass
public class AccountId extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public AccountId() {}
	public AccountId(String id) {
		super(id);
	}
}
