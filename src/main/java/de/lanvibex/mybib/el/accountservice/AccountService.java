/*
 * Declares the remote operations on users, roles and user groups, registered under the service
 * name accountservice. Users, roles and groups are created with a returned ID, then updated, read
 * or deleted by that ID, and the membership calls link user IDs to an account ID. Every method
 * declares BrokerException and ServiceException, so callers handle both on each call.
 */
package de.lanvibex.mybib.el.accountservice;

import de.lanvibex.mybib.el.account.AccountId;
import de.lanvibex.mybib.el.account.RegistrationStatus;
import de.lanvibex.mybib.el.account.RoleId;
import de.lanvibex.mybib.el.account.UserGroupId;
import de.lanvibex.mybib.el.account.UserId;
import de.lanvibex.mybib.el.locator.LocatorException;
import de.lanvibex.mybib.el.remote.BrokerException;
import de.lanvibex.mybib.el.remote.ServiceException;
import de.lanvibex.mybib.el.remote.ServiceName;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface AccountService {
	
	/**
	 * Interface fields are implicitly public static final, so this one ServiceName instance is
	 * shared by every user of the interface.
	 */
	ServiceName accountService=new ServiceName("accountservice");

	public UserId createUser(String loginName,String fullName,String description,String password,UserGroupId userGroupId) throws BrokerException, ServiceException;
	
	/**
	 * Along with deleteUser, the only method here that also declares LocatorException.
	 */
	public void updateUser(UserId userId,String loginName,String fullName,String description,String password,RegistrationStatus status) throws BrokerException, ServiceException, LocatorException;
	
	public void deleteUser(UserId userId) throws BrokerException, ServiceException, LocatorException;
	
	public List<User> getAllUsers() throws BrokerException,ServiceException;
	
	public List<User> getUsers(Set<UserId> userIds) throws BrokerException, ServiceException;
	
	public void updateRegistrationStatus(UserId userId,RegistrationStatus registrationStatus) throws BrokerException, ServiceException;
	
	public User getUser(UserId userId) throws BrokerException, ServiceException;
	
	public Set<UserGroupId> getUserGroups(UserId userId) throws BrokerException, ServiceException;
	
	public Set<RoleId> getUserRoles(UserId userId) throws BrokerException, ServiceException;
	
	/**
	 * A role is created with its member user IDs and an opaque byte payload in one call;
	 * updateRole takes the same fields for an existing RoleId.
	 */
	public RoleId createRole(String name,String description,Set<UserId> users,byte[] data) throws BrokerException, ServiceException;
	
	public void updateRole(RoleId roleId,String name,String description,Set<UserId> users,byte[] data) throws BrokerException, ServiceException;
	
	public void deleteRole(RoleId roleId) throws BrokerException, ServiceException;
	
	public Role getRole(RoleId roleId) throws BrokerException, ServiceException;
	
	public List<Role> getAllRoles() throws BrokerException, ServiceException;
	
	/**
	 * Takes a parent group ID, so the new group is placed under another one.
	 */
	public UserGroupId createGroup(UserGroupId parentGroupId,String name,String description) throws BrokerException, ServiceException;
	
	public void deleteGroup(UserGroupId groupId) throws BrokerException, ServiceException;
	
	public void updateGroup(UserGroupId groupId,String name,String description) throws BrokerException, ServiceException;
	
	public List<GroupEntry> getGroupEntries(UserGroupId groupId) throws BrokerException, ServiceException;
	
	public List<GroupEntry> getAllGroups() throws BrokerException, ServiceException;
	
	public GroupEntry getGroup(UserGroupId groupId) throws BrokerException, ServiceException;
	
	/**
	 * Takes an AccountId rather than a UserGroupId, so its signature does not limit the target to
	 * groups; removePrincipalMembers has the same shape.
	 */
	public void addPrincipalMembers(AccountId accountId,Collection<UserId> userIds) throws BrokerException, ServiceException;
	
	public void removePrincipalMembers(AccountId accountId,Collection<UserId> userIds) throws BrokerException, ServiceException;
	
	public Collection<UserId> getGroupMembers(UserGroupId groupId) throws BrokerException, ServiceException;
	}
