/*
 * Names one permission type and lists the constraint kinds that may restrict it; the registry
 * builds one per offered permission.
 */
package de.lanvibex.mybib.el.access;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PermissionDefinition implements Serializable {

  private static final long serialVersionUID = 1L;
  private PermissionType permissionType;
  private String name;
  /**
   * Starts empty and is owned by this object; both setters fill it in place.
   */
  private List<ConstraintDefinition> constraintDefinitions = new ArrayList<ConstraintDefinition>();

  public PermissionDefinition(PermissionType permission, String name) {
    permissionType = permission;
    this.name = name;
  }

  public PermissionType getPermissionType() {
    return permissionType;
  }

  public void setPermissionType(PermissionType permissionType) {
    this.permissionType = permissionType;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<ConstraintDefinition> getConstraintDefinitions() {
    return constraintDefinitions;
  }

  /**
   * Despite its name this appends, so a second call keeps the first batch as well; the list is
   * never cleared first.
   */
  public void setConstraintDefinitions(ConstraintDefinition... constraintDefinitions) {
    for (ConstraintDefinition constraintDefinition : constraintDefinitions) {
      this.constraintDefinitions.add(constraintDefinition);
    }
  }

  /**
   * Replaces the contents by copying into the owned list. The identity check matters: passing the
   * list from getConstraintDefinitions would otherwise be cleared before the copy and end up
   * empty.
   */
  public void setConstraintDefinitions(List<ConstraintDefinition> constraintDefinitions) {
    if (constraintDefinitions == this.constraintDefinitions) {
      return;
    }
    this.constraintDefinitions.clear();
    this.constraintDefinitions.addAll(constraintDefinitions);
  }
}
