/*
 * Five permission outcomes, each carrying a lowercase label that toString returns instead of the
 * constant name, so PASS_DENY prints "pass deny".
 */
package de.lanvibex.mybib.el.access;

import java.io.Serializable;

public enum PermissionAction implements Serializable {

  ALLOW("allow"),
  DENY("deny"),
  PASS_ALLOW("pass allow"),
  PASS_DENY("pass deny"),
  UNKNOWN("unknown")
;

  private String  state;

  PermissionAction(String state) {
    this.state = state;
  }

  @Override
  public String toString() {
    return state;
  }
}
