/*
 * Subtype of ObjectAccessException, parallel to ObjectAccessFailedException, whose three
 * constructors hand their arguments unchanged to the parent so it can be caught on its own.
 */
package de.lanvibex.mybib.el.access;

import de.lanvibex.mybib.repository.BaseEntity;

public class ObjectAccessRejectedException extends ObjectAccessException
{
  private static final long serialVersionUID = 1L;
  
  public ObjectAccessRejectedException(Exception e, BaseEntity b) {
    super(e, b);
  }
  
  public ObjectAccessRejectedException(String message, BaseEntity b) {
    super(message, b);
  }

  public ObjectAccessRejectedException(String message, Throwable cause, BaseEntity b) {
    super(message, cause, b);
  }
  
}
