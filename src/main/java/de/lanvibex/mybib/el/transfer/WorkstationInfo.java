/*
 * Read-only snapshot of a workstation: its id, group ids, node id and name, date, license,
 * comment, registration status and properties, all in final fields with only getters. The
 * constructor copies the group ids and properties into its own collections, so the caller's later
 * changes to those arguments don't show here, yet the getters hand out these internal collections,
 * which callers can still modify.
 */
package de.lanvibex.mybib.el.transfer;

import de.lanvibex.mybib.el.account.RegistrationStatus;
import de.lanvibex.mybib.el.license.LicenseId;
import de.lanvibex.mybib.repository.Property;
import de.lanvibex.mybib.util.NodeId;
import de.lanvibex.mybib.el.workstation.WorkstationGroupId;
import de.lanvibex.mybib.el.workstation.WorkstationId;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class WorkstationInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final WorkstationId workstationId;
	private final Set<WorkstationGroupId> workstationGroupIds = new HashSet<WorkstationGroupId>();
	private final NodeId nodeId;
	private final Date date;
	private final String nodeName;
	private final LicenseId licenseId;
	private final String comment;
	private final RegistrationStatus registrationStatus;
	/**
	 * A Hashtable, so putAll in the constructor throws NullPointerException on any null key or
	 * value in the incoming map.
	 */
	private final Map<String, Property> props = new Hashtable<String, Property>();
	
	public WorkstationInfo(WorkstationId workstationId,
			Set<WorkstationGroupId> workstationGroupIds, NodeId nodeId, Date date,
			String nodeName, LicenseId licenseId, String comment,
			RegistrationStatus registrationStatus,
			Map<String, Property> props) {
		super();
		this.workstationId = workstationId;
		this.workstationGroupIds.addAll(workstationGroupIds);
		this.nodeId = nodeId;
		// The Date reference is stored as is, so changing that Date object afterwards changes this
		// snapshot too.
		this.date = date;
		this.nodeName = nodeName;
		this.licenseId = licenseId;
		this.comment = comment;
		this.registrationStatus = registrationStatus;
		this.props.putAll(props);
	}

	public WorkstationId getWorkstationId() {
		return workstationId;
	}

	public Set<WorkstationGroupId> getWorkstationGroupIds() {
		return workstationGroupIds;
	}

	public LicenseId getLicenseId() {
		return licenseId;
	}

	public String getComment() {
		return comment;
	}

	public NodeId getNodeId() {
		return nodeId;
	}

	public Date getDate() {
		return date;
	}

	public String getNodeName() {
		return nodeName;
	}

	public RegistrationStatus getRegistrationStatus() {
		return registrationStatus;
	}

	public Map<String, Property> getProps() {
		return props;
	}
}
