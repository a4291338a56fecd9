package de.lanvibex.mybib.el.account;

import de.lanvibex.mybib.util.ClassMappingSerializer.Entry;
import de.lanvibex.mybib.repository.Repository;
import de.lanvibex.mybib.repository.RepositoryException;

import de.lanvibex.mybib.el.accountservice.Role;
import java.util.List;
import java.util.Set;

/**
 * Account repository interface
 * 
 */
public interface AccountRepository extends Repository {
	/** class mapping for persistence */
	public static final Entry[] CLASS_MAPPING = {
			new Entry(AccountId.class, "el.repository.account.CPrincipalId"),
			new Entry(UserId.class, "el.repository.account.CUserId"),
			new Entry(UserGroupId.class, "el.repository.account.CUserGroupId"),
			new Entry(RoleId.class, "el.repository.account.CRoleId"),
			new Entry(RegistrationStatus.class, "el.repository.account.CRegistrationStatus") };

	/**
	 * Save or update user object.
	 *
	 * @param user user object
	 */
	public void saveUser(User user) throws RepositoryException;

	/**
	 * Delete a user entity object.
	 *
	 * @param user the entity to delete
	 */
	public void deleteUser(User user) throws RepositoryException;

	/**
	 * Load the user object.
	 *
	 * @param userId accounts user id
	 * @return user object
	 */
	public User loadUser(UserId userId) throws RepositoryException;

	/**
	 * Find the user object.
	 *
	 * @param loginName login name
	 * @return user object
	 */
	public User findUserByLoginName(String loginName) throws RepositoryException;

	/**
	 * Find the user object.
	 *
	 * @param userId user id
	 * @return user object
	 */
	public User findUserById(UserId userId) throws RepositoryException;

	/**
	 * Return a list with user objects.
	 *
	 * @return list of user objects
	 */
	List<User> listUsers() throws RepositoryException;

	/**
	 * Return a list of users specified by the user ids.
	 *
	 * @param userIds set of account user ids
	 * @return list of user objects
	 */
	List<User> findUsersByIds(Set<UserId> userIds) throws RepositoryException;

	/**
	 * Save or update a role object.
	 */
	public void saveRole(Role role) throws RepositoryException;

	/**
	 * Delete a role entity object.
	 */
	public void deleteRole(Role role) throws RepositoryException;

	/**
	 * Load a role entity object.
	 */
	public Role loadRole(RoleId roleId) throws RepositoryException;

	/**
	 * Find the role object.
	 *
	 * @param name role name
	 * @return role object
	 */
	public Role findRoleByName(String name) throws RepositoryException;

	/**
	 * Return a list with role objects.
	 *
	 * @return list of role objects
	 */
	List<Role> listRoles() throws RepositoryException;

	/**
	 * Save or update user group object.
	 *
	 * @param parentId parent group id
	 * @param groupInfo group object
	 */
	void saveUserGroup(UserGroupId parentId, UserGroup groupInfo) throws RepositoryException;

	/**
	 * Removes a group from the repository including all it's underlying sub groups.
	 *
	 * @param groupId group id to remove
	 */
	void deleteUserGroup(UserGroupId groupId) throws RepositoryException;

	/**
	 * Add the users to the account group info.
	 * @param groupId group id
	 * @param userIds user id set to add
	 */
	void addUsersToGroup(UserGroupId groupId, Set<UserId> userIds) throws RepositoryException;
	/**
	 * Removes the users from the account group info; counterpart of addUsersToGroup. groupId is
	 * the group to change and userIds is the set of user ids to take out of its user set.
	 */
	void removeUsersFromGroup(UserGroupId groupId, Set<UserId> userIds) throws RepositoryException;

	/**
	 * Returns all user ids that are assigned to the group.
	 *
	 * @param groupId group id
	 * @return set of user ids
	 */
	Set<UserId> getGroupUsers(UserGroupId groupId) throws RepositoryException;

	/**
	 * Returns all child groups of the specified group.
	 *
	 * @param groupId parent group id
	 * @return list of group hierarchies
	 */
	List<UserGroup> findChildGroups(UserGroupId groupId) throws RepositoryException;

	/**
	 * Returns the group with the specified id.
	 * @param groupId group id
	 * @return group data
	 * @throws RepositoryException
	 */
	UserGroup findUserGroup(UserGroupId groupId) throws RepositoryException;

	/**
	 * Returns a list with all available account groups.
	 *
	 * @return list of user group objects. The object's parent id is not available in this list
	 */
	List<UserGroup> listUserGroups() throws RepositoryException;

}
