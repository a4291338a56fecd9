/*
 * Checked exception for task failures, built from a message, a cause, or both.
 */
package de.lanvibex.mybib.el.tasks;

public class TaskException
  extends Exception {

  private static final long serialVersionUID = 1;

  public TaskException(Exception cause) {
    super(cause);
  }

  public TaskException(String message) {
    super(message);
  }

  public TaskException(String message, Throwable cause) {
    super(message, cause);
  }

}
