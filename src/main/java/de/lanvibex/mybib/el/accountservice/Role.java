/*
 * Serializable value object for a role: its ID, creation time, name, description, member user IDs
 * and an opaque byte payload, each readable and replaceable through getters and setters. As a
 * Principal it reports its role ID as the principal ID.
 */
package de.lanvibex.mybib.el.accountservice;

import de.lanvibex.mybib.el.account.AccountId;
import de.lanvibex.mybib.el.account.RoleId;
import de.lanvibex.mybib.el.account.UserId;

import java.io.Serializable;
import java.util.Set;

public class Role extends Principal implements Serializable {
	private static final long serialVersionUID=1L;

	private RoleId roleId;
	
	private long created;
	
	private String name;
	
	private String description;
	
	/**
	 * User IDs of the members; the constructor and setter keep the given set itself, so changes
	 * made to it elsewhere show here.
	 */
	private Set<UserId> userSet;
	
	/**
	 * Role data.
	 */
	private byte[] data;
	
	/**
	 * Role.
	 * @param roleId
	 * @param created
	 * @param name
	 * @param description
	 * @param userSet
	 * @param data
	 */
	public Role(RoleId roleId,long created,String name,String description,Set<UserId> userSet,byte[] data) {
		this.roleId=roleId;
		this.created=created;
		this.name=name;
		this.description=description;
		this.userSet=userSet;
		this.data=data;
		}

	public RoleId getRoleId() {
		return roleId;
		}

	public void setRoleId(RoleId roleId) {
		this.roleId=roleId;
		}
	
	public long getCreated() {
		return created;
		}

	public void setCreated(long created) {
		this.created=created;
		}

	@Override
	public String getName() {
		return name;
		}

	public void setName(String name) {
		this.name=name;
		}

	@Override
	public String getDescription() {
		return description;
		}

	public void setDescription(String description) {
		this.description=description;
		}

	public Set<UserId> getUserSet() {
		return userSet;
		}

	public void setUserSet(Set<UserId> userSet) {
		this.userSet=userSet;
		}

	public byte[] getData() {
		return data;
		}

	public void setData(byte[] data) {
		this.data=data;
		}
	
	/**
	 * Returns the same roleId as getRoleId, typed as AccountId for callers that handle users and
	 * roles alike.
	 */
	@Override
	public AccountId getPrincipalId() {
		return roleId;
		}
	}
