/*
 * Carries the account IDs of the principals an action applies to, taken from varargs or a set and
 * copied into a fresh array; toString adds them to its text.
 */
package de.lanvibex.mybib.el.accountservice;

import de.lanvibex.mybib.el.account.AccountId;
import de.lanvibex.mybib.el.action.GenericAction;

import java.util.Arrays;
import java.util.Set;

public class AccountAction extends GenericAction {
	private static final long serialVersionUID=1L;

	/**
	 * Principal IDs.
	 */
	private AccountId[] prpIds=new AccountId[0];
	
	/**
	 * A null array throws NullPointerException; the loop copies each element, so later changes to
	 * the caller's array do not reach this action.
	 */
	public AccountAction(AccountId...prpIds) {
		this.prpIds=new AccountId[prpIds.length];
		
		for(int i=0;i<prpIds.length;i++) {
			this.prpIds[i]=prpIds[i];
			}
		}
	
	public AccountAction(Set<? extends AccountId> prpIdSet) {
		prpIds=new AccountId[prpIdSet.size()];
		
		int i=0;
		for(AccountId id:prpIdSet) {
			this.prpIds[i++]=id;
			}
		}
	
	public AccountId[] getPrincipalIds() {
		return prpIds;
		}

	// To String
	
	@Override
	public String toString() {
		return "account action " + Arrays.toString(prpIds);
		}
	}
