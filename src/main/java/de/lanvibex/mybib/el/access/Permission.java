/*
 * An embeddable permission entry pairing a permission type and display name with an action, an id
 * and an optional byte payload. Comparison, and so sorting, looks only at the ids.
 */
package de.lanvibex.mybib.el.access;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Id;
import javax.persistence.Lob;

@Embeddable
public class Permission implements Serializable, Comparable<Permission> {

  private static final long serialVersionUID = 1L;
  private PermissionId id;
  private PermissionType type; // type of the permission (e.g. repository.account.read)
  private String name; // permission name (e.g. Read)
  private PermissionAction action = PermissionAction.ALLOW; // whether the permission is allowed, denied or passed
  /**
   * Null until set; the getter maps it as a blob column.
   */
  private byte[] data = null;

  /**
   * Every constructor except the one taking an id creates a fresh PermissionId, and every
   * constructor without an action parameter keeps ALLOW.
   */
  public Permission() {
    id = new PermissionId();
  }

  public Permission(PermissionType type, String name) {
    id = new PermissionId();
    this.type = type;
    this.name = name;
  }

  public Permission(PermissionType type, String name, PermissionAction action) {
    id = new PermissionId();
    this.type = type;
    this.name = name;
    this.action = action;
  }

  /**
   * Uses the caller's id as it is and leaves the action at ALLOW.
   */
  public Permission(PermissionId id, PermissionType type, String name) {
    this.id = id;
    this.type = type;
    this.name = name;
  }

  public void setId(PermissionId id) {
    this.id = id;
  }

  @Id
  public PermissionId getId() {
    return id;
  }

  public PermissionType getType() {
    return type;
  }

  public void setType(PermissionType type) {
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setAction(PermissionAction action) {
    this.action = action;
  }

  public PermissionAction getAction() {
    return action;
  }

  @Column(columnDefinition = "blob")
  @Lob
  public byte[] getData() {
    return data;
  }

  /**
   * A null argument leaves the field null. Any other array is kept by reference, not copied, so
   * later changes made by the caller show up here.
   */
  public void setData(byte[] data) {
    this.data = null;
    if (data != null) {
      this.data = data;
    }
  }

  @Override
  public int compareTo(Permission other) {
    // Delegates to PermissionId, so two permissions with equal ids order as equal whatever their
    // type or action. A null id on this side throws NullPointerException.
    return id.compareTo(other.id);
  }

  @Override
  public String toString() {
    // For name Read and action ALLOW this prints "Permission: <id>, <type>, PermissionName: Read,
    // Action: allow", using the action's lowercase label.
    return "Permission: " + id + ", " + type + ", PermissionName: " + name + ", Action: " + action;
  }
}
