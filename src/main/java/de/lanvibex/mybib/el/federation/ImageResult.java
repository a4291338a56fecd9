/*
 * Outcome of one repository's image lookup: the resolved URL, whether it succeeded, and the
 * exception if it did not. The values are set once in the constructor.
 */
package de.lanvibex.mybib.el.federation;

import java.net.URL;

/**
 * Result object for imageloading action
 * 
 */
public class ImageResult {

  private URL imageUrl;

  private boolean success = false;

  private Exception error;

  public ImageResult(URL imageUrl, boolean success, Exception error) {
    this.imageUrl = imageUrl;
    this.success = success;
    this.error = error;
  }

  public URL getImageURL() {
    return imageUrl;
  }

  public boolean isSuccess() {
    return success;
  }

  public Exception getError() {
    return error;
  }
}
