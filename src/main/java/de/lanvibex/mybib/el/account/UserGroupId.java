/*
 * Embeddable id for user groups, extending AccountId only with two shared constants built from the
 * fixed strings "root" and "all".
 */
package de.lanvibex.mybib.el.account;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class UserGroupId extends AccountId implements Serializable {
	private static final long serialVersionUID = 1L;

	/** default root group */
	public static final UserGroupId ROOT = new UserGroupId("root");

	/** default all users group */
	public static final UserGroupId ALL = new UserGroupId("all");

	public UserGroupId() {}
	public UserGroupId(String id) {
		super(id);
	}
}
