/*
 * Remote service interface, registered under a fixed service name, for storing, reading and
 * removing the permissions that principals hold on repository elements.
 * AccessEvaluator.collectPermissions reads getAccessEntries and orders the returned sets by
 * position.
 */
package de.lanvibex.mybib.access;

import de.lanvibex.mybib.el.access.Permission;
import de.lanvibex.mybib.el.access.PermissionSet;
import de.lanvibex.mybib.el.account.AccountId;
import de.lanvibex.mybib.el.remote.ServiceName;
import de.lanvibex.mybib.el.remote.BrokerException;
import de.lanvibex.mybib.el.remote.ServiceException;
import de.lanvibex.mybib.repository.BaseEntity;

import java.util.List;
import java.util.Map;

public interface AccessService {
	public static final ServiceName SERVICE_ID = new ServiceName("accessservice");

	public void putPermissions(AccountId principalId, BaseEntity elm, int idx, List<Permission> permissions)
			throws BrokerException, ServiceException;
	public List<Permission> getPermissions(AccountId principalId, BaseEntity elm) throws BrokerException, ServiceException;
	public void deleteAccessRules(BaseEntity element) throws BrokerException, ServiceException;
	public void removePermissions(AccountId aid, BaseEntity elm) throws BrokerException, ServiceException;
	/**
	 * Keyed by principal id, so each principal has at most one permission set per element.
	 */
	public Map<AccountId, PermissionSet> getAccessEntries(BaseEntity elm) throws BrokerException, ServiceException;
	public List<AccountId> listPrincipalIds(BaseEntity element2) throws BrokerException, ServiceException;
	public PermissionTable getPermissionTable(AccountId principalId);
	
}
