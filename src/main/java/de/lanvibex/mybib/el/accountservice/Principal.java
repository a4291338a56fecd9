package de.lanvibex.mybib.el.accountservice;

import de.lanvibex.mybib.el.account.AccountId;

import java.io.Serializable;

/**
 * Principal, such as a user or a role.
 */
public abstract class Principal implements Serializable {
	private static final long serialVersionUID=1L;

	public abstract AccountId getPrincipalId();
	
	/**
	 * Each subclass decides what name and description mean; User returns its login name and full
	 * name.
	 */
	public abstract String getName();
	
	public abstract String getDescription();
	}
