package de.lanvibex.mybib.el.access;

import de.lanvibex.mybib.repository.BaseEntity;

/**
 * Name of the type of a permission (e.g. repository.document.read); equal by name.
 */
public class PermissionType extends BaseEntity {

  private static final long serialVersionUID = 1L;

  public PermissionType() {
  }

  public PermissionType(String name) {
    super(name);
  }
}
