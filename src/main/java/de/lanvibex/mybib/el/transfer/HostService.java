/*
 * Remote service contract for managing nodes and their licenses, workstations and workstation
 * groups, document availability and permissions, object locks, print counting and application
 * properties. Almost every method declares BrokerException and ServiceException; readTextFromUrl,
 * readResourceBytes and getLocalizedString declare no checked exceptions. Results come back as the
 * serializable transfer types of this package, such as WorkstationInfo, License, ObjectLock and
 * ApplicationEntry.
 */
package de.lanvibex.mybib.el.transfer;

import de.lanvibex.mybib.el.access.ObjectAccessException;
import de.lanvibex.mybib.el.account.RegistrationStatus;
import de.lanvibex.mybib.el.account.UserId;
import de.lanvibex.mybib.el.application.ApplicationId;
import de.lanvibex.mybib.el.application.ApplicationType;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.license.LicenseId;
import de.lanvibex.mybib.el.locator.LocatorException;
import de.lanvibex.mybib.el.remote.BrokerException;
import de.lanvibex.mybib.el.remote.ServiceException;
import de.lanvibex.mybib.el.remote.ServiceName;
import de.lanvibex.mybib.repository.BaseEntity;
import de.lanvibex.mybib.repository.Property;
import de.lanvibex.mybib.util.NodeId;
import de.lanvibex.mybib.el.workstation.WorkstationGroupId;
import de.lanvibex.mybib.el.workstation.WorkstationId;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface HostService {

	/**
	 * Interface fields are implicitly static and final, so this single ServiceName instance is
	 * created once when the interface initializes and is shared by every user of it.
	 */
	public static final ServiceName HOST_SERVICE = new ServiceName("hostservice");

	/**
	 * Returns an ActionStatus whose state and message report the outcome; unlike registerNode it
	 * takes a LicenseId and activation code instead of a registrar name and authorization code.
	 */
	ActionStatus registerNodeWithLicense(
			NodeId nodeId,
			String nodeName,
			LicenseId licenseId,
			String comment,
			String activationCode,
			Map<String, Property> props)
					throws BrokerException, ServiceException;

	/**
	 * Registers by registrar name and authorization code and returns an ActionStatus describing
	 * the result.
	 */
	ActionStatus registerNode(NodeId nodeId,
			String nodeName, String registrarName, String authorizationCode,
			String comment, Map<String, Property> props) throws BrokerException,
			ServiceException;

	/**
	 * Takes only the node identity and properties, with no license or registrar data.
	 */
	ActionStatus registerNodeProperties(NodeId nodeId, String nodeName, Map<String, Property> props) throws BrokerException,
			ServiceException;

	/**
	 * Returns nothing, so failure surfaces only through the declared exceptions.
	 */
	void assignLicense(NodeId nodeId, String nodeName, LicenseId licenseId, String activationCode) throws BrokerException,
	ServiceException;

	/**
	 * Takes only the NodeId; the node name passed at registration is not needed to remove it.
	 */
	void unregisterNode(NodeId nodeId) throws BrokerException, ServiceException;

	WorkstationInfo getWorkstationInfo(WorkstationId workstationId) throws BrokerException,
			ServiceException;

	/**
	 * Looks up by NodeId instead of WorkstationId; both ids are fields of the returned
	 * WorkstationInfo.
	 */
	WorkstationInfo getWorkstationInfoByNode(NodeId nodeId) throws BrokerException,
	ServiceException;

	/**
	 * Returns every workstation as a list; getWorkstationInfosInGroup narrows this to one group.
	 */
	List<WorkstationInfo> getAllWorkstationInfos() throws BrokerException, ServiceException;

	/**
	 * RegistrationStatus is the same type WorkstationInfo.getRegistrationStatus returns.
	 */
	void setRegistrationStatus(WorkstationId workstationId, RegistrationStatus status)
			throws BrokerException, ServiceException;

	/**
	 * Properties use the same String-to-Property map shape as registration and
	 * WorkstationInfo.getProps.
	 */
	void setWorkstationProperties(WorkstationId workstationId,
			Map<String, Property> props) throws BrokerException,
			ServiceException;

	Map<String, Property> getWorkstationProperties(WorkstationId workstationId)
			throws BrokerException, ServiceException;

	void updateWorkstationGroup(WorkstationGroupId groupId,
			String name, String description) throws BrokerException,
			ServiceException;

	/**
	 * Group deletion and creation also declare LocatorException, which the other group methods do
	 * not.
	 */
	void deleteWorkstationGroup(WorkstationGroupId groupId) throws BrokerException,
	ServiceException, LocatorException;

	void createWorkstationGroup(WorkstationGroupId parentGroupId, String name,
			String description) throws BrokerException, ServiceException,
			LocatorException;

	/**
	 * Groups form a tree through parent ids: createWorkstationGroup takes a parent and this
	 * returns that parent's children.
	 */
	List<WorkstationGroup> getChildGroups(WorkstationGroupId parentGroupId)
			throws BrokerException, ServiceException;

	WorkstationGroup getWorkstationGroup(WorkstationGroupId groupId)
			throws BrokerException, ServiceException;

	List<WorkstationInfo> getWorkstationInfosInGroup(WorkstationGroupId groupId)
			throws BrokerException, ServiceException;

	List<WorkstationGroup> getAllWorkstationGroups() throws BrokerException, ServiceException;

	/**
	 * Takes a Set, so duplicate ids cannot be passed, while addWorkstationsToGroup and
	 * moveWorkstations accept any Collection.
	 */
	void setGroupWorkstations(WorkstationGroupId groupId,
			Set<WorkstationId> workstationIds) throws BrokerException,
			ServiceException;

	/**
	 * Takes both a source and a target group id alongside the workstations.
	 */
	void moveWorkstations(WorkstationGroupId srcGroupId,
			Collection<WorkstationId> workstationIds,
			WorkstationGroupId newGroupId) throws BrokerException,
			ServiceException;

	void addWorkstationsToGroup(WorkstationGroupId groupId,
			Collection<WorkstationId> workstationIds) throws BrokerException,
			ServiceException;

	/**
	 * Takes no group id, unlike the other workstation-list methods.
	 */
	void removeWorkstations(Collection<WorkstationId> workstationIds) throws BrokerException,
	ServiceException;

	Collection<WorkstationId> getGroupWorkstations(WorkstationGroupId groupId) throws BrokerException,
			ServiceException;

	/**
	 * Links one document to one user.
	 */
	void setDocumentPermission(DocumentId documentId,
			UserId userId) throws BrokerException,
			ServiceException;

	/**
	 * Takes the same int as setDocumentAvailable and DocumentAvailability.getAvailable.
	 */
	boolean isDocumentAvailable(DocumentId documentId,
			int available) throws BrokerException,
			ServiceException;

	void setDocumentAvailable(DocumentId documentId,
			int available) throws BrokerException,
			ServiceException;

	/**
	 * Parameters mirror the License fields except the LicenseId; updateLicense takes the same
	 * values plus the id.
	 */
	void createLicenseFromCodes(String registrarCode,
			String authorizationCode, String comment, int maxCount, String activationCode)
					throws BrokerException, ServiceException;

	void updateLicense(LicenseId licenseId, String registrarCode,
			String authorizationCode, String comment, int maxCount,
			String activationCode) throws BrokerException, ServiceException;

	/**
	 * String counterpart of deleteLicense, which takes a LicenseId.
	 */
	void deleteLicenseByCode(String licenseId) throws BrokerException,
			ServiceException;

	void deleteLicense(LicenseId licenseId) throws BrokerException,
			ServiceException;

	/**
	 * License lookup by id or by code, returning the serializable License value.
	 */
	License getLicense(LicenseId licenseId) throws BrokerException,
			ServiceException;

	License getLicenseByCode(
			String licenseCode) throws BrokerException, ServiceException;

	List<License> getAllLicenses() throws BrokerException, ServiceException;

	/**
	 * Lock the given entity.
	 */
	void lockObject(BaseEntity objectId) throws BrokerException, ServiceException, ObjectAccessException;

	/**
	 * Unlock the given entity.
	 */
	void unlockObject(BaseEntity objectId) throws BrokerException, ServiceException;

	/**
	 * Unlocks all entities.
	 */
	void unlockAllObjects() throws BrokerException, ServiceException;

	/**
	 * Retrieve all explicit locks.
	 * 
	 * @return key: entity id; value: object lock
	 */
	Map<BaseEntity, ObjectLock> getObjectLocks() throws BrokerException, ServiceException;

	/**
	 * Retrieve explicit locks for the given documents.
	 * 
	 * @return key: entity id; value: object lock
	 */
	Map<BaseEntity, ObjectLock> getObjectLocksForDocuments(
			List<DocumentId> documentIds) throws BrokerException, ServiceException;

	/**
	 * Values are DocumentAvailability entries keyed by BaseEntity, the same key type the lock maps
	 * above use.
	 */
	Map<BaseEntity, DocumentAvailability> getDocumentAvailabilities() throws BrokerException, ServiceException;

	/**
	 * Whether the given number of pages of the document may still be printed.
	 */
	boolean mayPrint(DocumentId documentId, int pageCount) throws BrokerException, ServiceException;

	/**
	 * Add the given number of printed pages to the document's print counter.
	 */
	void addPrintedPages(DocumentId documentId, int pageCount) throws BrokerException, ServiceException;

	/**
	 * Get the text behind the given URL, read by the server.
	 */
	String readTextFromUrl(String url);

	/**
	 * Get all properties of an application.
	 */
	Map<String, PropertyValue> getApplicationProperties(ApplicationId applicationId, boolean includeHidden)
	throws BrokerException, ServiceException;

	/**
	 * Get all entries of a given application type.
	 */
	Map<String, ApplicationTypeEntry> getPropertiesByType(ApplicationType type) throws BrokerException,
	ServiceException;

	/**
	 * Get the bytes of a resource.
	 */
	byte[] readResourceBytes(String file);

	/**
	 * Get the string for the given key.
	 */
	String getLocalizedString(String key);

	/**
	 * Get all applications.
	 */
	List<ApplicationListEntry> getAllApplicationEntries() throws BrokerException, ServiceException;

	/**
	 * Get all applications.
	 *
	 * @return key: ApplicationId; value: ApplicationEntry
	 */
	Map<ApplicationId, ApplicationEntry> getApplicationEntriesById() throws BrokerException, ServiceException;


	/**
	 * Get an application.
	 */
	ApplicationEntry getApplicationEntry(ApplicationId applicationId)
			throws BrokerException, ServiceException;

	/**
	 * Set all application properties.
	 */
	void setApplicationProperties(ApplicationId applicationId, Map<String, PropertyValue> props) throws BrokerException,
	ServiceException;
}
