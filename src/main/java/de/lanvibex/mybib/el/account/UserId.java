/*
 * Embeddable id for users and the key type of User; it adds to AccountId only two shared constants
 * built from "root" and "anonymous".
 */
package de.lanvibex.mybib.el.account;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class UserId extends AccountId implements Serializable {
	private static final long serialVersionUID = 1L;

	/** predefined admin user */
	public static final UserId ROOT_USER = new UserId("root");
	
	/** predefined not logged on user */
	public static final UserId ANONYMOUS_USER = new UserId("anonymous");
	
	public UserId() {}
	public UserId(String id) {
		super(id);
	}
}
