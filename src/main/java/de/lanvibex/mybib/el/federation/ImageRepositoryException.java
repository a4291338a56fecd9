/*
 * Checked exception raised when an image repository or federation cannot deliver an image; it
 * carries a message, a cause, or both.
 */
package de.lanvibex.mybib.el.federation;

public class ImageRepositoryException extends Exception {
  private static final long serialVersionUID = 1L;

  public ImageRepositoryException (Exception cause) {
    super (cause);
  }
  
  public ImageRepositoryException (String message) {
    super (message);
  }

  public ImageRepositoryException(String message, Throwable th) {
    super (message, th);
  }
}
