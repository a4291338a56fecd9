/*
 * Serializable holder of an access constraint's type, display name and class name, all set once in
 * the constructor; toString returns the name, so lists or combo boxes that show these objects
 * display the name.
 */
package de.lanvibex.mybib.el.access;

import java.io.Serializable;

/**
 * Describes an access constraint: its type, display name and implementing class.
 */
public class ConstraintDefinition implements Serializable {

  private static final long serialVersionUID = 1L;
  private ConstraintType type;
  private String name;
  private String className;

  public ConstraintDefinition(ConstraintType type, String name, String className) {
    this.type = type;
    this.name = name;
    this.className = className;
  }

  public ConstraintType getType() {
    return type;
  }

  public String getName() {
    return name;
  }

  public String getClassName() {
    return className;
  }

  @Override
  public String toString() {
    return name;
  }
}
