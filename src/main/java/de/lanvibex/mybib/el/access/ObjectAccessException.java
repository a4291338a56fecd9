/*
 * Checked exception that pairs a failure with the BaseEntity it concerns. Its constructors mirror
 * the cause, message and message-plus-cause forms of Exception, and getObjectId returns the entity
 * passed in unchecked.
 */
package de.lanvibex.mybib.el.access;

import de.lanvibex.mybib.repository.BaseEntity;

public class ObjectAccessException extends Exception
{
  private static final long serialVersionUID = 1L;
  
  private BaseEntity objectId;
  
  public ObjectAccessException(Exception e, BaseEntity objectId) {
    super(e);
    this.objectId = objectId;
  }
  
  public ObjectAccessException(String message, BaseEntity objectId) {
    super(message);
    this.objectId = objectId;
  }

  public ObjectAccessException(String message, Throwable cause, BaseEntity objectId) {
    super(message, cause);
    this.objectId = objectId;
  }
  
  public BaseEntity getObjectId() {
    return objectId;
  }
}
