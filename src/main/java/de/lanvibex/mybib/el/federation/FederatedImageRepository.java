/*
 * Combines several image repositories into one, asking them in insertion order and taking the
 * first usable answer. Members are keyed by their base URL in a LinkedHashMap, so adding one with
 * an existing URL replaces it and keeps the old position. loadRepositories fills the map from
 * FederationFactory, the lookup methods walk getRepositories, and shutdown stops every member and
 * empties the map.
 */
package de.lanvibex.mybib.el.federation;

import de.lanvibex.mybib.el.document.DocumentRepository;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.urlcache.ResourceId;
import de.lanvibex.mybib.repository.RepositoryManager;
import de.lanvibex.mybib.util.ImageData;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * implementation of the RepositoryFederation
 * 
 * will fetch images from all image repositories, returns first successfully loaded image
 * 
 */
public class FederatedImageRepository implements RepositoryFederation {
  private static final Log LOG = LogFactory.getLog(FederatedImageRepository.class);

  private Map<URL, ImageRepository> repositoriesByUrl = new LinkedHashMap<URL, ImageRepository>();

  public FederatedImageRepository() {

  }

  @Override
  public void shutdown() {
    for (ImageRepository repository : repositoriesByUrl.values()) {
      repository.shutdown();
    }
    // After this, lookups see no repositories until addRepository or loadRepositories runs again.
    repositoriesByUrl.clear();
  }


  @Override
  public synchronized void addRepository(ImageRepository repository) {
    repositoriesByUrl.put(repository.getUrl(), repository);
  }

  @Override
  public synchronized void loadRepositories(URI mainRepository, URI cache, File configDir) throws ImageRepositoryException {
    for (ImageRepository repository : FederationFactory.getRepositories(mainRepository, cache, configDir)) {
      addRepository(repository);
    }
  }

  @Override
  public synchronized Collection<ImageRepository> getRepositories() {
    // Returns the map's live values view rather than a copy, so later additions show up in it.
    return repositoriesByUrl.values();
  }

  @Override
  public Collection<URL> getRepositoryUrls() {
    // Builds a separate list, so callers can change it without touching the federation.
    List<URL> urls = new ArrayList<URL>();
    for (URL url : repositoriesByUrl.keySet()) {
      urls.add(url);
    }
    return urls;
  }

  @Override
  public long getImageFileSize(ResourceId resourceId) {
    for (ImageRepository repository : this.getRepositories()) {
      long size = repository.getImageFileSize(resourceId);
      // Zero or a negative size, such as -1 for an unknown content length, counts as not found and
      // the next repository is asked; sizes 0 then 512 give 512.
      if (size > 0) {
        return size;
      }
    }
    return 0;
  }

  @Override
  public List<ImageResult> getImageResults(ResourceId resourceId, boolean allResults) {
    List<ImageResult> results = new ArrayList<ImageResult>();
    for (ImageRepository repository : this.getRepositories()) {
      // load image information from each repository
      ImageResult result = repository.loadImageInfo(resourceId);
      // Failed results stay in the list too, so with allResults false it holds every failure up to
      // and including the first success.
      results.add(result);
      if (result.isSuccess() && !allResults) {
        // stop at the first successful result unless allResults is set
        break;
      }
    }
    return results;
  }

  @Override
  public ImageData loadImage(ResourceId resourceId, float scale, float quality) throws ImageRepositoryException {
    ImageData imageData = null;
    for (ImageRepository repository : this.getRepositories()) {
      try {
        imageData = repository.loadImage(resourceId, scale, quality);
      } catch (Exception ex) {
        LOG.debug("image repository federation could not load image from repository " + repository.getUrl() + ", try next repository ", ex);
      }
      // A repository that throws leaves imageData null, so the loop moves on; the first non-null
      // image wins.
      if (imageData != null) {
        break;
      }
    }
    if (imageData == null) {
      // if no image could be loaded from any repository, throw exception
      DocumentRepository documentRepository = null;
      try {
        // The page name is looked up only for the error message. The exception thrown below is
        // caught by the catch here, so callers receive it, or any lookup failure, as the cause of
        // a new ImageRepositoryException.
        documentRepository = (DocumentRepository) RepositoryManager.requestRepository();
        String pageNumber = documentRepository.getPageInfo(new PageId(resourceId.getId())).getName();
        throw new ImageRepositoryException("could not load image, mediaAssetId: " + resourceId + ", pageNumber: " + pageNumber);
      } catch(Exception ex) {
        throw new ImageRepositoryException(ex);
      } finally {
        // Pairs the request above on every path, even when the request failed and the variable is
        // still null.
        RepositoryManager.releaseRepository(documentRepository);
      }
    }
    return imageData;
  }

  @Override
  public ImageData loadScaledImage(ResourceId resourceId, int width, int height, float quality) throws ImageRepositoryException {
    // Same search and error path as loadImage, but each repository is asked to fit the image into
    // width by height.
    ImageData imageData = null;
    for (ImageRepository repository : this.getRepositories()) {
      try {
        imageData = repository.loadScaledImage(resourceId, width, height, quality);
      } catch (Exception ex) {
        LOG.debug("image repository federation could not load image from repository " + repository.getUrl() + ", try next repository ", ex);
      }
      if (imageData != null) {
        break;
      }
    }
    if (imageData == null) {
      // if no image could be loaded from any repository, throw exception
      DocumentRepository documentRepository = null;
      try {
        documentRepository = (DocumentRepository) RepositoryManager.requestRepository();
        String pageNumber = documentRepository.getPageInfo(new PageId(resourceId.getId())).getName();
        throw new ImageRepositoryException("could not load image, mediaAssetId: " + resourceId + ", pageNumber: " + pageNumber);
      } catch(Exception ex) {
        throw new ImageRepositoryException(ex);
      } finally {
        RepositoryManager.releaseRepository(documentRepository);
      }
    }
    return imageData;
  }


}
