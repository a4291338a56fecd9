/*
 * Persists one workstation as a JPA entity in the workstation table, with an embedded id, date,
 * node name, activation license id, comment, registration status and a property map stored as a
 * blob. The map setter copies entries into the entity's own Hashtable instead of replacing it, so
 * a map obtained from getProperties stays tied to the entity.
 */
package de.lanvibex.mybib.el.workstation;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;
import javax.persistence.Transient;

import de.lanvibex.mybib.el.account.RegistrationStatus;
import de.lanvibex.mybib.el.license.LicenseId;
import de.lanvibex.mybib.repository.Property;

@Entity(name = Workstation.ENTITY_NAME)
@Table(name = "workstation")
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public class Workstation implements Serializable {
	// Declaration
	private static final long serialVersionUID = 1;
	public static final String ENTITY_NAME = "workstation";

	@EmbeddedId
	@GeneratedValue
	private WorkstationId id;
	private Date date;
	private String nodeName;
	private LicenseId licenseId;
	private String comment;
	/**
	 * New instances start as UNKNOWN until setStatus or a loaded row replaces it.
	 */
	private RegistrationStatus status = RegistrationStatus.UNKNOWN;
	private Hashtable<String, Property> properties = new Hashtable<String, Property>();

	// Implementation
	@Id
	public WorkstationId getId() {
		return id;
	}

	public void setId(WorkstationId id) {
		this.id = id;
	}

	@Transient
	public String getNodeId() {
		// Needs an id to be set first, because a null id makes this call throw
		// NullPointerException. It is transient, so it gets no column of its own.
		return this.id.getId();
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	/**
	 * Maps the license id's own id attribute to the activationId column, so the column name
	 * differs from the licenseId field.
	 */
	@AttributeOverrides(@AttributeOverride(name = "id", column = @Column(name = "activationId")))
	public LicenseId getActivationId() {
		return licenseId;
	}

	public void setActivationId(LicenseId licenseId) {
		this.licenseId = licenseId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public RegistrationStatus getStatus() {
		return status;
	}

	public void setStatus(RegistrationStatus status) {
		this.status = status;
	}

	@Column(columnDefinition = "blob")
	public Hashtable<String, Property> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Property> properties) {
		// Needed for self-assignment: if the map from getProperties were passed back in, clear()
		// would empty it before putAll. A null argument leaves the map empty rather than storing
		// null.
		if (this.properties == properties)
			return;
		this.properties.clear();
		if (properties != null)
			this.properties.putAll(properties);
	}
}
