/*
 * Serializable, read-only record of a user group as the account service lists it. getPrincipalId
 * returns the group id itself, so code that works on principals can treat a group like any other
 * principal. The parent group id is only stored and returned.
 */
package de.lanvibex.mybib.el.accountservice;

import de.lanvibex.mybib.el.account.AccountId;
import de.lanvibex.mybib.el.account.UserGroupId;

import java.io.Serializable;

/**
 * User group, as listed by the account service.
 */
public class GroupEntry extends Principal implements Serializable {
	private static final long serialVersionUID=1L;

	private UserGroupId groupId;

	private UserGroupId parentGroupId;

	private String name;

	private String description;

	public GroupEntry(UserGroupId groupId,UserGroupId parentGroupId,String name,String description) {
		this.groupId=groupId;
		this.parentGroupId=parentGroupId;
		this.name=name;
		this.description=description;
		}

	public UserGroupId getGroupId() {
		return groupId;
		}

	public UserGroupId getParentGroupId() {
		return parentGroupId;
		}

	@Override
	public AccountId getPrincipalId() {
		// The group id doubles as the principal id; this compiles only because UserGroupId is
		// assignable to AccountId.
		return groupId;
		}

	@Override
	public String getName() {
		return name;
		}

	@Override
	public String getDescription() {
		return description;
		}
	}
