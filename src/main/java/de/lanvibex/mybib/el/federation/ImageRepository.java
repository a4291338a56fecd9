package de.lanvibex.mybib.el.federation;

import de.lanvibex.mybib.el.urlcache.ResourceId;
import de.lanvibex.mybib.util.ImageData;

import java.net.URL;

/**
 * interface to load images from a image system
 * 
 */
public interface ImageRepository {
  /**
   * Releases resources held by this repository. The federation calls it for every member on
   * shutdown. Members are keyed by getUrl, so two repositories with equal URLs cannot both be
   * members.
   */
  void shutdown();

  /**
   * return the base url for this repository (could be a file or an http url)
   */
  public URL getUrl();

  /**
   * get scale factor for this repository
   */
  public float getScale();

  /**
   * method to load image information
   */
  public ImageResult loadImageInfo(ResourceId resourceId);

  /**
   * method to determine the file size of an image
   * 
   * @return returns 0 if an error occurred or the size of the loaded image
   */
  public long getImageFileSize(ResourceId resourceId);

  /**
   * method to load a scaled image
   * 
   * @throws ImageRepositoryException
   *           if error occurs while loading
   */
  public ImageData loadImage(ResourceId id, float scale, float jpegQuality) throws ImageRepositoryException;

  /**
   * method to load an image scaled to the given maximum dimensions
   * 
   * @throws ImageRepositoryException
   *           if error occurs while loading
   */
  public ImageData loadScaledImage(ResourceId id, int maxWidth, int maxHeight, float jpegQuality) throws ImageRepositoryException;

}
