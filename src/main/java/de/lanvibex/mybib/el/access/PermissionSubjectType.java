package de.lanvibex.mybib.el.access;

import de.lanvibex.mybib.repository.BaseEntity;

/**
 * Name of the type of the subject a permission is granted on (e.g. repository.document); equal by name.
 */
public class PermissionSubjectType extends BaseEntity {

  private static final long serialVersionUID = 1L;

  public PermissionSubjectType() {
  }

  public PermissionSubjectType(String name) {
    super(name);
  }
}
