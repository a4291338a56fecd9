/*
 * JPA entity for a user account, persisted one table per concrete class under the el_user name and
 * keyed by an embedded UserId. A new instance starts with UNKNOWN registration status, its
 * creation time in epoch milliseconds and an empty property list. The property list is stored as
 * one blob column, and the same list object is kept for the entity's lifetime because
 * setProperties copies into it rather than replacing it.
 */
package de.lanvibex.mybib.el.account;

import de.lanvibex.mybib.repository.Property;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

/**
 * Entity bean class for users.
 */
@Entity(name = User.ENTITY_NAME)
@Table(name = User.ENTITY_NAME)
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	/** entity bean name */
	public static final String ENTITY_NAME = "el_user";

	@EmbeddedId
	@GeneratedValue
	private UserId id;
	
	private String loginName;
	private String loginPassword;
	private String description;
	private String comment;
	private RegistrationStatus status = RegistrationStatus.UNKNOWN;

	/** account created date */
	private long created = new Date().getTime();

	/** custom properties */
	private ArrayList<Property> properties = new ArrayList<Property>();

	@Id
	public UserId getId() {
		return id;
	}
	public void setId(UserId id) {
		this.id = id;
	}

	public long getCreated() {
		return created;
	}
	public void setCreated(long created) {
		this.created = created;
	}

	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getLoginPassword() {
		return loginPassword;
	}
	public void setLoginPassword(String loginPassword) {
		this.loginPassword = loginPassword;
	}

	/**
	 * The full name is held in the field named description; these two accessors are the only way
	 * to reach it.
	 */
	public String getFullName() {
		return description;
	}
	public void setFullName(String description) {
		this.description = description;
	}

	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}

	public RegistrationStatus getRegistrationStatus() {
		return status;
	}
	public void setRegistrationStatus(RegistrationStatus status) {
		this.status = status;
	}

	/**
	 * The custom properties go into one blob column rather than a separate table.
	 */
	@Column(columnDefinition="blob")
	public ArrayList<Property> getProperties() {
		return properties;
	}
	/**
	 * Replaces the contents of the existing list in place. Passing the same list returns early,
	 * because clear() would otherwise empty the source before addAll copies it. Null leaves the
	 * list empty. Example: current [a, b] and new [c] gives [c] in the same list object.
	 */
	public void setProperties(List<Property> newProperties) {
		if (properties == newProperties) {
			return;
		}
		properties.clear();
		if (newProperties != null) {
			properties.addAll(newProperties);
		}
	}
}
