/*
 * Serializable value copy of a session's state for callers of the session service. It carries key,
 * node, workstation, application, user, groups, roles, login and last-action times, and
 * properties. All fields are final except lastActionTime, which has a setter. The group and role
 * sets and the property map are stored as passed, not copied, so changes to those objects remain
 * visible through the getters.
 */
package de.lanvibex.mybib.el.session2;

import de.lanvibex.mybib.el.account.RoleId;
import de.lanvibex.mybib.el.account.UserGroupId;
import de.lanvibex.mybib.el.account.UserId;
import de.lanvibex.mybib.el.application.ApplicationId;
import de.lanvibex.mybib.el.identifier.ItemKey;
import de.lanvibex.mybib.el.transfer.WorkstationInfo;
import de.lanvibex.mybib.repository.Property;
import de.lanvibex.mybib.util.NodeId;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public class SessionSnapshot implements Serializable  {
	private static final long serialVersionUID = 1L;

	private final ItemKey sessionId;
	private final NodeId nodeId;
	private final WorkstationInfo workstationInfo;
	private final ApplicationId appId;
	private final UserId userId;
	/**
	 * Final only fixes the reference; the set itself is the caller's object and can still change,
	 * as can roleIds and props.
	 */
	private final Set<UserGroupId> userGroupIds;
	private final Set<RoleId> roleIds;
	private final long loginTime;
	private long lastActionTime;
	
	private Map<String,Property> props;
	
	public SessionSnapshot(ItemKey sessionId, NodeId nodeId, WorkstationInfo workstationInfo, ApplicationId appId,
			UserId userId, Set<UserGroupId> usergroupIds, Set<RoleId> roleIds, long loginTime, long lastActionTime, Map<String,Property> properties) {
		this.sessionId = sessionId;
		this.nodeId = nodeId;
		this.workstationInfo = workstationInfo;
		this.appId = appId;
		this.userId = userId;
		this.userGroupIds = usergroupIds;
		this.roleIds = roleIds;
		this.loginTime = loginTime;
		// Taken as given and not checked against loginTime, so a snapshot can report a last action
		// earlier than its login.
		this.lastActionTime = lastActionTime;
		this.props = properties;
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
	
	public UserId getUserId() {
		return userId;
	}

	public Set<UserGroupId> getUserGroupIds() {
		return userGroupIds;
	}
	
	public Set<RoleId> getRoleIds() {
		return roleIds;
	}

	public ItemKey getSessionId() {
		return sessionId;
	}
	
	public long getLoginTime() {
		return loginTime;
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
