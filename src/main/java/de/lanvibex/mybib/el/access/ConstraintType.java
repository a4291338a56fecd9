package de.lanvibex.mybib.el.access;

import de.lanvibex.mybib.repository.BaseEntity;

/**
 * Name of the type of an access constraint (e.g. pagerange); equal by name.
 */
public class ConstraintType extends BaseEntity {

  private static final long serialVersionUID = 1L;

  public ConstraintType() {
  }

  public ConstraintType(String name) {
    super(name);
  }
}
