/*
 * Tracks who a session acts as and which permissions have been cached per entity. Construction
 * sets the anonymous user and the UserGroupId.ALL group. setPrincipals later replaces user, groups
 * and roles together. prpIds is rebuilt each time as the union of the user, the groups and the
 * roles. Permission lists are kept separately in a Hashtable keyed by BaseEntity.
 */
package de.lanvibex.mybib.el.session2;

import de.lanvibex.mybib.el.access.Permission;
import de.lanvibex.mybib.el.account.AccountId;
import de.lanvibex.mybib.el.account.RoleId;
import de.lanvibex.mybib.el.account.UserGroupId;
import de.lanvibex.mybib.el.account.UserId;
import de.lanvibex.mybib.el.application.ApplicationId;
import de.lanvibex.mybib.el.identifier.ItemKey;
import de.lanvibex.mybib.el.transfer.WorkstationInfo;
import de.lanvibex.mybib.repository.BaseEntity;
import de.lanvibex.mybib.util.NodeId;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SessionPrincipals implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ItemKey sessionId;
	private final NodeId nodeId;
	private final ApplicationId appId;
	private final WorkstationInfo workstationInfo;

	private UserId userId;
	private Set<UserGroupId> userGroupIds = new HashSet<UserGroupId>();
	private Set<RoleId> roleIds = new HashSet<RoleId>();
	/**
	 * Because UserId, UserGroupId and RoleId values are all added here, each must be an AccountId
	 * subtype; getPrincipalIds returns this live set.
	 */
	private Set<AccountId> prpIds = new HashSet<AccountId>();
	private Map<BaseEntity,List<Permission>> permissionMap =
			new Hashtable<BaseEntity,List<Permission>>();

	public SessionPrincipals(NodeId nodeId, ItemKey sessionId, 
			ApplicationId appId, WorkstationInfo workstationInfo) {
		this.sessionId = sessionId;
		this.nodeId = nodeId;
		this.appId = appId;
		this.workstationInfo = workstationInfo;
		
		userId = UserId.ANONYMOUS_USER;
		userGroupIds.add(UserGroupId.ALL);
		
		// Before any setPrincipals call the principal set is exactly {ANONYMOUS_USER, ALL}, and
		// roleIds is empty.
		prpIds.add(userId);
		prpIds.addAll(userGroupIds);
	}

	public NodeId getNodeId() {
		return nodeId;
	}
	
	public WorkstationInfo getWorkstationInfo() {
		return workstationInfo;
	}

	public ApplicationId getApplicationId() {
		return appId;
	}
	
	public void setPrincipals(UserId userId, Set<UserGroupId> userGroupIds, Set<RoleId> roleIds) {
		this.userId = userId;
		
		// Clears in place rather than reassigning, so sets already obtained from getUserGroupIds
		// or getRoleIds see the new contents. If that very set is passed back in, clear() empties
		// it before addAll copies from it.
		this.userGroupIds.clear();
		this.userGroupIds.addAll(userGroupIds);
		
		this.roleIds.clear();
		this.roleIds.addAll(roleIds);
		
		// Rebuilt from the arguments, not the old contents. ALL stays a principal only if the
		// caller's groups include it, e.g. user U with groups {G} and no roles gives {U, G}; null
		// sets throw NullPointerException at addAll.
		prpIds.clear();
		prpIds.add(userId);
		prpIds.addAll(userGroupIds);
		prpIds.addAll(roleIds);
	}
	
	public UserId getUserId() {
		return userId;
	}
	
	public Set<UserGroupId> getUserGroupIds() {
		return userGroupIds;
	}
	
	public Set<RoleId> getRoleIds() {
		return roleIds;
	}
	
	public Set<AccountId> getPrincipalIds() {
		return prpIds;
	}
	
	public List<Permission> getPermissions(BaseEntity key) {
		// Returns null when no list is cached for the key; a null key throws NullPointerException
		// because the map is a Hashtable.
		return permissionMap.get(key);
	}

	public void setPermissions(BaseEntity key, List<Permission> permList) {
		// A null list cannot be stored in a Hashtable, so null is treated as a request to drop any
		// cached entry for that key.
		if (permList != null) {
			permissionMap.put(key, permList);
		} else {
			permissionMap.remove(key);
		}
	}

	public ItemKey getSessionId() {
		return sessionId;
	}
	
}
