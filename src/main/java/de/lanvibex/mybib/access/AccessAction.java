/*
 * Holds the account ids of the principals an action concerns. Both constructors copy the given ids
 * into a fresh array, and toString lists them.
 */
package de.lanvibex.mybib.access;

import de.lanvibex.mybib.el.account.AccountId;
import de.lanvibex.mybib.el.action.GenericAction;

import java.util.Arrays;
import java.util.Set;

public class AccessAction extends GenericAction {
	private static final long serialVersionUID = 1L;
	private AccountId[] prpIds = new AccountId[0];

	public AccessAction(AccountId...accountIds) {
		prpIds = new AccountId[accountIds.length];
		for (int i = 0; i < accountIds.length; i++) {
			prpIds[i] = accountIds[i];
		}
	}

	/**
	 * Array order follows the set's iteration order.
	 */
	public AccessAction(Set<? extends AccountId> ids) {
		prpIds = new AccountId[ids.size()];
		int i = 0;
		for (AccountId pid : ids) {
			prpIds[i++] = pid;
		}
	}

	/**
	 * Returns the internal array itself, so changes a caller makes to it show up in this action.
	 */
	public AccountId[] getPrincipalIds() {
		return prpIds;
	}

	@Override
	public String toString() {
		return "access action " + Arrays.toString(prpIds);
	}

}
