/*
 * Subtype of ObjectAccessException whose three constructors pass their arguments straight to the
 * parent, so callers can catch it apart from the rejected case.
 */
package de.lanvibex.mybib.el.access;

import de.lanvibex.mybib.repository.BaseEntity;

public class ObjectAccessFailedException extends ObjectAccessException
{
  private static final long serialVersionUID = 1L;
  
  public ObjectAccessFailedException(Exception e, BaseEntity b) {
    super(e, b);
  }
  
  public ObjectAccessFailedException(String message, BaseEntity b) {
    super(message, b);
  }

  public ObjectAccessFailedException(String message, Throwable cause, BaseEntity b) {
    super(message, cause, b);
  }
  
}
