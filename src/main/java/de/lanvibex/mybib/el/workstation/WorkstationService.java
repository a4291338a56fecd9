/*
 * Declares repository operations for workstations and workstation groups. For workstations it
 * covers save, update, remove, lookup by workstation id or node id, listing all, and changing
 * registration status. For groups it covers save, remove, lookup, listing all and listing the
 * children of a parent. It also holds a table for ClassMappingSerializer that pairs five local id
 * and type classes with external class names.
 */
package de.lanvibex.mybib.el.workstation;

import de.lanvibex.mybib.el.account.RegistrationStatus;
import de.lanvibex.mybib.util.ClassMappingSerializer;
import de.lanvibex.mybib.util.NodeId;
import de.lanvibex.mybib.repository.Repository;
import de.lanvibex.mybib.repository.RepositoryException;

import java.util.List;

public interface WorkstationService extends Repository {
	// Declaration
	public ClassMappingSerializer.Entry[] CLASS_MAPPING = { new ClassMappingSerializer.Entry(NodeId.class, "el.commons.util.CNodeId"),
			new ClassMappingSerializer.Entry(WorkstationType.class, "el.repository.workstation.CWorkstationEntryType"),
			new ClassMappingSerializer.Entry(WorkstationEntryId.class, "el.repository.workstation.CWorkstationEntryId"),
			new ClassMappingSerializer.Entry(WorkstationGroupId.class, "el.repository.workstation.CWorkstationGroupId"),
			new ClassMappingSerializer.Entry(WorkstationId.class, "el.repository.workstation.CWorkstationId") };

	// Implementation
	public void saveWorkstation(Workstation workstation) throws RepositoryException;

	public void updateWorkstation(Workstation workstation) throws RepositoryException;

	public void removeWorkstation(WorkstationId id) throws RepositoryException;

	public Workstation getWorkstation(WorkstationId id) throws RepositoryException;

	/**
	 * Looks a workstation up by NodeId, a key type separate from WorkstationId.
	 */
	public Workstation findWorkstation(NodeId nodeId) throws RepositoryException;

	public List<Workstation> getWorkstations() throws RepositoryException;

	public void setWorkstationStatus(WorkstationId id, RegistrationStatus status) throws RepositoryException;

	/**
	 * The group id is passed alongside the group instead of being read from it.
	 */
	public void saveWorkstationGroup(WorkstationGroupId id, WorkstationGroup group) throws RepositoryException;

	public void removeWorkstationGroup(WorkstationGroupId id) throws RepositoryException;

	/**
	 * Selects the groups whose parentId equals the given id.
	 */
	public List<WorkstationGroup> getChildGroups(WorkstationGroupId parentId) throws RepositoryException;

	public WorkstationGroup getWorkstationGroup(WorkstationGroupId id) throws RepositoryException;

	public List<WorkstationGroup> getWorkstationGroups() throws RepositoryException;
}
