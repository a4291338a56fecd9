package de.lanvibex.mybib.el.federation;

import de.lanvibex.mybib.el.urlcache.ResourceId;
import de.lanvibex.mybib.util.ImageData;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.Collection;
import java.util.List;

/**
 * RepositoryFederation: This repository manages multiple repositories as one federation
 * 
 */
public interface RepositoryFederation {

  /**
   * method to free resources after usage
   */
  void shutdown();

  /**
   * method to add a repository to this federation
   */
  void addRepository(ImageRepository repository);

  void loadRepositories(URI mainRepository, URI cache, File configDir) throws ImageRepositoryException;

  /**
   * method to return the urls for the added repositories of this remote federation
   * 
   * @return list of repositories
   */
  Collection<URL> getRepositoryUrls();

  /**
   * method to return the added repositories
   * 
   * @return list of repositories
   */
  Collection<ImageRepository> getRepositories();

  /**
   * method to determine the file size of an image
   * 
   * @return returns 0 if an error occurred or the size of the loaded image (first repository with a positive size will be chosen)
   */
  long getImageFileSize(ResourceId resourceId);

  /**
   * method to load image information
   * 
   * @param allResults
   *          if false, loading stops at the first repository with a successfully loaded image, otherwise all results will be returned
   * @return list of results (if no repositories are in this federation, the list will be empty)
   */
  List<ImageResult> getImageResults(ResourceId resourceId,boolean allResults);

  /**
   * method to load a scaled image from the first repository that delivers it
   * 
   * @throws ImageRepositoryException
   *           if error occurs while loading
   */
  ImageData loadImage(ResourceId id, float scale, float jpegQuality) throws ImageRepositoryException;

  /**
   * method to load an image scaled to the given maximum dimensions from the first repository that delivers it
   * 
   * @throws ImageRepositoryException
   *           if error occurs while loading
   */
  ImageData loadScaledImage(ResourceId id, int maxWidth, int maxHeight, float jpegQuality) throws ImageRepositoryException;
}
