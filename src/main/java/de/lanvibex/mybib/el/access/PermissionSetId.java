/*
 * Embeddable identifier for permission sets; all state and behaviour come from BaseEntity, and the
 * string constructor passes its value up.
 */
package de.lanvibex.mybib.el.access;

import java.io.Serializable;

import javax.persistence.Embeddable;

import de.lanvibex.mybib.repository.BaseEntity;

@Embeddable
public class PermissionSetId extends BaseEntity implements Serializable {

  private static final long serialVersionUID = 1L;

  public PermissionSetId() {
  }

  public PermissionSetId(String id) {
    super(id);
  }
}
