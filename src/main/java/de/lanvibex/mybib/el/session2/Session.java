/*
 * Keeps the state of one login session. The node, workstation, application, key and login time are
 * fixed when the session is built. The user, user groups, roles and last-action time can change
 * later through setters. A new session starts as UserId.ANONYMOUS_USER with empty group and role
 * sets, and its last-action time equals its login time until setLastActionTime is called.
 */
package de.lanvibex.mybib.el.session2;

import de.lanvibex.mybib.el.application.ApplicationId;
import de.lanvibex.mybib.el.account.RoleId;
import de.lanvibex.mybib.el.account.UserGroupId;
import de.lanvibex.mybib.el.account.UserId;
import de.lanvibex.mybib.el.identifier.ItemKey;
import de.lanvibex.mybib.el.workstation.WorkstationGroupId;
import de.lanvibex.mybib.el.transfer.WorkstationInfo;
import de.lanvibex.mybib.repository.Property;
import de.lanvibex.mybib.util.NodeId;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Session implements Serializable  {
	private static final long serialVersionUID = 1L;

	private final ItemKey sessionId;
	private final NodeId nodeId;
	private final WorkstationInfo workstationInfo;
	/**
	 * Filled once by copying the constructor's set; the getter returns this live set, so callers
	 * can still add or remove entries.
	 */
	private final Set<WorkstationGroupId> workstationGroupIds = new HashSet<WorkstationGroupId>();
	private final ApplicationId appId;
	private final long loginTime;
	private long lastActionTime;
	
	private UserId userId = UserId.ANONYMOUS_USER;
	/**
	 * Replaced wholesale by setUserGroupIds, which stores the caller's set itself rather than
	 * copying it.
	 */
	private Set<UserGroupId> userGroupIds = new HashSet<UserGroupId>();
	/**
	 * Same rule as userGroupIds: setRoleIds swaps in the caller's set by reference.
	 */
	private Set<RoleId> roleIds = new HashSet<RoleId>();
	
	private Map<String,Property> props;
	
	public Session(ItemKey sessionId, NodeId nodeId, WorkstationInfo workstationInfo, Set<WorkstationGroupId> workstationGroupIds, ApplicationId appId, long loginTime, Map<String,Property> properties) {
		this.sessionId = sessionId;
		this.nodeId = nodeId;
		this.workstationInfo = workstationInfo;
		// Copies the elements, so later changes to the argument do not reach this session; a null
		// argument makes addAll throw NullPointerException.
		this.workstationGroupIds.addAll(workstationGroupIds);
		this.appId = appId;
		this.loginTime = loginTime;
		// Seeds the last action with the login time, so an idle session reports e.g. 1000 for both
		// until it is touched.
		this.lastActionTime = loginTime;
		// The property map is kept by reference, so getProperties exposes the caller's map itself.
		this.props = properties;
	}

	public NodeId getNodeId() {
		return nodeId;
	}
	
	public WorkstationInfo getWorkstationInfo() {
		return workstationInfo;
	}
	
	public Set<WorkstationGroupId> getWorkstationGroupIds() {
		return workstationGroupIds;
	}

	public ApplicationId getApplicationId() {
		return appId;
	}
	
	public ItemKey getSessionId() {
		return sessionId;
	}
	
	public long getLoginTime() {
		return loginTime;
	}

	public UserId getUserId() {
		return userId;
	}

	public void setUserId(UserId userId) {
		this.userId = userId;
	}

	public Set<UserGroupId> getUserGroupIds() {
		return userGroupIds;
	}

	public void setUserGroupIds(Set<UserGroupId> userGroupIds) {
		this.userGroupIds = userGroupIds;
	}

	public Set<RoleId> getRoleIds() {
		return roleIds;
	}

	public void setRoleIds(Set<RoleId> roleIds) {
		this.roleIds = roleIds;
	}
	
	public long getLastActionTime() {
		return lastActionTime;
	}

	public void setLastActionTime(long lastActionTime) {
		this.lastActionTime = lastActionTime;
	}
	
	public Map<String,Property> getProperties() {
		return props;
	}
}
