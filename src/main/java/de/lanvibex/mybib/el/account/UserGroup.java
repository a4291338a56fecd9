/*
 * JPA entity for one node in a tree of user groups, persisted under the el_usergroup name. Each
 * group holds its own id, its parent group's id, a name, a description, its creation time in epoch
 * milliseconds and the set of member user ids. The member set is stored as one blob column, and
 * the same set object is kept for the entity's lifetime because setUserSet copies into it.
 */
package de.lanvibex.mybib.el.account;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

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

/**
 * Entity bean class for user groups.
 */
@Entity(name = UserGroup.ENTITY_NAME)
@Table(name = UserGroup.ENTITY_NAME)
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public class UserGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	/** entity bean name */
	public static final String ENTITY_NAME = "el_usergroup";

	@EmbeddedId
	@GeneratedValue
	private UserGroupId id;
	/**
	 * Parent group id. The override on getParentId maps its embedded id attribute to a column
	 * named parentId.
	 */
	private UserGroupId parentId;
	
	private String name;
	private String description;
	
	/** account created date */
	private long created = new Date().getTime();

	/**
	 * A HashSet, so adding a user who is already a member has no effect.
	 */
	private HashSet<UserId> userSet = new HashSet<UserId>();

	public void setId(UserGroupId id) {
		this.id = id;
	}
	@Id
	public UserGroupId getId() {
		return id;
	}

	public void setParentId(UserGroupId parentId) {
		this.parentId = parentId;
	}
	@AttributeOverrides({ @AttributeOverride(name = "id", column = @Column(name = "parentId")) }) 
	public UserGroupId getParentId() {
		return parentId;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	public long getCreated() {
		return created;
	}
	public void setCreated(long created) {
		this.created = created;
	}

	@Column(columnDefinition="blob")
	public HashSet<UserId> getUserSet() {
		return userSet;
	}
	/**
	 * Copies into the existing set in place. The same set returns early so that clear() doesn't
	 * wipe the source, and null leaves the set empty. Example: {u1, u2} replaced by {u2, u3} gives
	 * {u2, u3}.
	 */
	public void setUserSet(Set<UserId> users) {
		if (users == userSet) {
			return;
		}
		userSet.clear();
		if (users != null) {
			userSet.addAll(users);
		}
	}
}
