package de.lanvibex.mybib.el.access;

import de.lanvibex.mybib.el.account.AccountId;
import de.lanvibex.mybib.el.account.UserId;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.FolderId;
import de.lanvibex.mybib.util.ClassMappingSerializer.Entry;
import de.lanvibex.mybib.repository.BaseEntity;
import de.lanvibex.mybib.repository.Repository;
import de.lanvibex.mybib.repository.RepositoryException;

import java.util.List;
import java.util.Map;

/**
 * Access repository interface
 * 
 */
public interface AccessRepository extends Repository {
	/** class mapping for persistence */
	static final Entry[] CLASS_MAPPING = {
			new Entry(PermissionId.class, "el.repository.access.CPermissionId"),
			new Entry(Permission.class, "el.repository.access.CPermission"),
			new Entry(PermissionType.class, "el.repository.access.CPermissionType"),
			new Entry(PermissionSubjectType.class, "el.repository.access.CPermissionSubjectType"),
			new Entry(PermissionAction.class, "el.repository.access.CPermissionActionType"),

			new Entry(ApplicationAccess.class, "el.service.access.CApplicationConstraint"),
			new Entry(ConstraintDefinition.class, "el.service.access.CConstraintDefinition"),
			new Entry(AccessOperator.class, "el.service.access.CConstraintEvaluation"),
			new Entry(ConstraintType.class, "el.service.access.CConstraintType"),
			new Entry(DatePeriodConstraint.class, "el.service.access.CDatePeriodConstraint"),
			new Entry(DocumentOwnerConstraint.class, "el.service.access.CDocumentOwnerConstraint"),
			new Entry(DocumentMetadataConstraint.class, "el.service.access.CDocumentMetadataConstraint"),
			new Entry(PermissionDefinition.class, "el.service.access.CPermissionDefinition"),

			new Entry(WorkstationConstraint.class, "el.service.access.CWorkstationConstraint"),
			new Entry(WorkstationGroupConstraint.class, "el.service.access.CWorkstationGroupConstraint"),
			new Entry(PageRangeConstraint.class, "el.service.access.CPageRangeConstraint"),
			new Entry(AccessLimitConstraint.class, "el.service.access.CPrintingConstraint"),
			new Entry(PrintRequestCounters.class, "el.service.access.CRequestCounter") };

	/**
	 * Returns all available document access permissions.
	 * @return list of permissions
	 * @throws RepositoryException
	 */
	List<AccessConfig> getAccessConfigs() throws RepositoryException;

	/**
	 * Returns all access permissions for the document ids.
	 * @param documentIds document ids list
	 * @return list of permissions
	 * @throws RepositoryException
	 */
	List<AccessConfig> getAccessConfigs(List<DocumentId> documentIds) throws RepositoryException;

	/**
	 * Returns all access permissions for the nested documents of the folder id.
	 * @param folderId folder id
	 * @return list of permissions
	 * @throws RepositoryException
	 */
	List<AccessConfig> getAccessConfigs(FolderId folderId, String filter, boolean includeSubfolders, long offset, int limit) throws RepositoryException;

	/**
	 * Returns the access permissions for the document id.
	 * @param documentId document id
	 * @return access configuration
	 * @throws RepositoryException
	 */
	AccessConfig getAccessConfig(DocumentId documentId) throws RepositoryException;

	/**
	 * Sets the access permissions of the access configuration.
	 * @param accessConfig access configuration to save
	 * @throws RepositoryException
	 */
	void setAccessConfig(AccessConfig accessConfig) throws RepositoryException;

	/**
	 * Returns all print permissions.
	 * @return permission list
	 * @throws RepositoryException
	 */
	List<UserRequestCounters> listPermissions() throws RepositoryException;

	/**
	 * Returns the print permission for user id.
	 * @param userId user id to find
	 * @return user permission
	 * @throws RepositoryException
	 */
	UserRequestCounters findPermission(UserId userId) throws RepositoryException;

	/**
	 * Saves or updates the specified user printing permission.
	 * @param userPermission user permission to save/update
	 * @throws RepositoryException
	 */
	void savePermission(UserRequestCounters userPermission) throws RepositoryException;

	/**
	 * Saves or updates the specified permission grant.
	 * @param permissionGrant permission grant
	 * @throws RepositoryException
	 */
	void saveGrant(PermissionSet permissionGrant) throws RepositoryException;

	/**
	 * Creates a new permission grant if not yet available.
	 * @param accountId account id
	 * @param permissionId permission id
	 * @throws RepositoryException
	 */
	void addGrant(AccountId accountId, BaseEntity permissionId) throws RepositoryException;

	/**
	 * Deletes all permission grants associated with the permission id.
	 * @param permissionId permission id
	 * @throws RepositoryException
	 */
	void deleteGrantsByPermission(BaseEntity permissionId) throws RepositoryException;

	/**
	 * Finds the permission grant for an account id.
	 * @param accountId account id
	 * @param permissionId permission id
	 * @return permission grant
	 * @throws RepositoryException
	 */
	PermissionSet findGrant(AccountId accountId, BaseEntity permissionId) throws RepositoryException;

	/**
	 * Returns all permission grants for the account.
	 * @param accountId account id
	 * @return permissions of the account
	 * @throws RepositoryException
	 */
	Map<BaseEntity, PermissionSet> getGrantsByAccount(AccountId accountId) throws RepositoryException;

	/**
	 * Returns all accounts that are associated with the specified permission id.
	 * @param permissionId permission id
	 * @return list of permission accounts 
	 * @throws RepositoryException
	 */
	Map<AccountId, PermissionSet> getGrantsByPermission(BaseEntity permissionId) throws RepositoryException;

}
