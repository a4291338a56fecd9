/*
 * A persisted entity that ties one principal and one object to a list of permissions and a
 * position number. The permission list is declared as a blob column, so it is stored as one
 * serialised value. The setter copies entries into the entity's own list, while the getter exposes
 * that same list.
 */
package de.lanvibex.mybib.el.access;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

import de.lanvibex.mybib.el.account.AccountId;
import de.lanvibex.mybib.repository.BaseEntity;

@Entity(name = PermissionSet.ENTITY_NAME)
@Table(name = PermissionSet.ENTITY_NAME)
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public class PermissionSet implements Serializable {

  private static final long serialVersionUID = 1L;
  public static final String ENTITY_NAME = "permission_set";
  @EmbeddedId
  @GeneratedValue
  private PermissionSetId id; // id of the permission set
  @Embedded
  private AccountId principalId; // principal id
  @Embedded
  private BaseEntity objectId; // object id
  private ArrayList<Permission> permissions = new ArrayList<Permission>(); // list of permission of that object
  /**
   * Defaults to zero when never set.
   */
  private int position = 0;

  @Id
  public PermissionSetId getId() {
    return id;
  }

  public void setId(PermissionSetId id) {
    this.id = id;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public int getPosition() {
    return position;
  }

  @Column(length = 2048)
  public AccountId getPrincipalId() {
    return principalId;
  }

  public void setPrincipalId(AccountId principalId) {
    this.principalId = principalId;
  }

  @Column(length = 2048)
  public BaseEntity getObjectId() {
    return objectId;
  }

  public void setObjectId(BaseEntity objectId) {
    this.objectId = objectId;
  }

  @Column(columnDefinition = "blob")
  public ArrayList<Permission> getPermissions() {
    // Returns the owned list itself, so changes made through it change this entity.
    return permissions;
  }

  /**
   * Clears, then copies the given entries; null leaves the set with no permissions. The identity
   * check stops a call with the getter's own list from clearing it before the copy.
   */
  public void setPermissions(List<Permission> permissions) {
    if (this.permissions == permissions) {
      return;
    }
    this.permissions.clear();
    if (permissions != null) {
      this.permissions.addAll(permissions);
    }
  }
}
