/*
 * Serves images whose locations come from the document repository, fetching them through a
 * UrlCache in a local folder and scaling them with ImageUtils. Each lookup turns a page's image
 * URL into a full URL the same way: absolute URLs stay as they are, and others are appended to the
 * normalized base URL. Each lookup holds a DocumentRepository from RepositoryManager and releases
 * it in finally. An extra query parameter on the base URL multiplies the scale used by loadImage
 * and getScale.
 */
package de.lanvibex.mybib.el.federation;

import de.lanvibex.mybib.el.urlcache.CachedResource;
import de.lanvibex.mybib.el.urlcache.ResourceId;
import de.lanvibex.mybib.el.urlcache.UrlCache;
import de.lanvibex.mybib.el.document.DocumentRepository;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.storage.StreamUtil;
import de.lanvibex.mybib.repository.RepositoryManager;
import de.lanvibex.mybib.util.ImageData;
import de.lanvibex.mybib.util.ImageUtils;
import de.lanvibex.mybib.util.Settings;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of the ImageRepository interface for images stored in a external repository, accessed through a URL
 * 
 */
public class UrlImageRepository implements ImageRepository {
  private static final Log LOG = LogFactory.getLog(UrlImageRepository.class);

  private URL baseUrl;
  private UrlCache imageFileStore;
  /**
   * Never changed in this class, so getScale returns extraScale and every ImageData is built with
   * scale 1.
   */
  private float scale = 1f;
  private float extraScale = 1f;

  /**
   * Output type for scaled images, read from a setting in the constructor.
   */
  private String mimeType = "image/jpeg";

  public UrlImageRepository(URL baseUrl, File cacheFolder) throws Exception {
    float extra = 1;
    String query = baseUrl.getQuery();
    if (query != null) {
      // Reads only the extra parameter, so ?extra=2 gives extraScale 2. A non-numeric value, or
      // extra with no =, makes the constructor throw.
      for (String param : query.split("&")) {
        String[] parts = param.split("=");
        if (parts[0].equals("extra")) {
          extra = Float.parseFloat(parts[1]);
        }
      }
    }
    this.extraScale = extra;
    String scheme = baseUrl.getProtocol();
    String url = baseUrl.getPath();
    String host = baseUrl.getHost();
    if (host != null && host.length() > 0) {
      url = host + ":" + (baseUrl.getPort() != -1 ? String.valueOf(baseUrl.getPort()) : "") + url;
    }
    // Keeps scheme, host, port and path, drops the query, and ends with a slash so relative image
    // paths can be appended directly. For host h, port 8080 and path /img the base ends in
    // h:8080/img/, and a page path p/1.jpg resolves to h:8080/img/p/1.jpg.
    this.baseUrl = new URL(scheme + "://" + (url.endsWith("/") ? url : url + "/"));
    imageFileStore = new UrlCache(cacheFolder);
    
    mimeType = Settings.getString("el.server.image.cache.mimetype","image/jpeg");
  }

  @Override
  public void shutdown() {
  }

  @Override
  public URL getUrl() {
    return baseUrl;
  }

  @Override
  public float getScale() {
    return scale * extraScale;
  }

  @Override
  public ImageResult loadImageInfo(ResourceId resourceId) {
    URL url = null;
    DocumentRepository documentRepository = null;
    try {
      documentRepository = (DocumentRepository) RepositoryManager.requestRepository();
      String imageURL = documentRepository.getImageURL(new PageId(resourceId.getId()));
      // Success here only means a URL could be built; the image itself is not fetched.
      if (imageURL.contains("://")) {
        url = new URL(imageURL);
      } else {
        url = new URL(baseUrl + imageURL);
      }
      return new ImageResult(url, true, null);
    } catch (Exception ex) {
      // Any failure, including an unknown page, is logged and returned as an unsuccessful result
      // with the URL if one was already built.
      LOG.error("", ex);
      return new ImageResult(url, false, ex);
    } finally {
      RepositoryManager.releaseRepository(documentRepository);
    }
  }

  @Override
  public long getImageFileSize(ResourceId resourceId) {
    URL url = null;
    URLConnection urlConn = null;
    InputStream is = null;
    DocumentRepository documentRepository = null;
    try {
      documentRepository = (DocumentRepository) RepositoryManager.requestRepository();
      String imageURL = documentRepository.getImageURL(new PageId(resourceId.getId()));
      if (imageURL.contains("://")) {
        url = new URL(imageURL);
      } else {
        url = new URL(baseUrl + imageURL);
      }
      // File URLs are measured on disk; File.length gives 0 when the file does not exist.
      if (url.getProtocol().equals("file")) {
        return new File(url.toURI()).length();
      } else {

        try {
          urlConn = url.openConnection();
          is = urlConn.getInputStream();
          // Uses the reported content length, which is -1 when the server sends none. The stream
          // is opened and closed without being read.
          return urlConn.getContentLength();
        } finally {
          StreamUtil.closeInputStream(is);
          if (urlConn instanceof HttpURLConnection) {
            ((HttpURLConnection) urlConn).disconnect();
          }
        }
      }
    } catch (Exception ex) {
      LOG.error("", ex);
      // Zero signals failure, which the federation treats as not found.
      return 0;
    } finally {
      RepositoryManager.releaseRepository(documentRepository);
    }
  }

  @Override
  public ImageData loadImage(ResourceId resourceId, float scale, float jpegQuality) throws ImageRepositoryException {
    URL url = null;
    DocumentRepository documentRepository = null;
    try {
      documentRepository = (DocumentRepository) RepositoryManager.requestRepository();
      String imageURL = documentRepository.getImageURL(new PageId(resourceId.getId()));
      if (imageURL.contains("://")) {
        url = new URL(imageURL);
      } else {
        url = new URL(baseUrl + imageURL);
      }
      // Bytes and content type come from the UrlCache backed by the folder passed to the
      // constructor.
      CachedResource cachedResource = imageFileStore.fetch(url);
      ImageData image = new ImageData(cachedResource.getContentType(), cachedResource.getData(), this.scale);
      // The requested scale is multiplied by extraScale, so 0.5 with extra=2 scales by 1.0.
      float finalScale = scale * extraScale;
      // Only JPEG, TIFF and PNG are scaled and re-encoded as mimeType; any other type is returned
      // unscaled in its original form.
      if (cachedResource.getContentType().equals("image/jpeg") || cachedResource.getContentType().equals("image/tiff")
          || cachedResource.getContentType().equals("image/png")) {
        return ImageUtils.scaleImage(image, mimeType, finalScale, jpegQuality);
      }
      LOG.debug("scaling of image type " + cachedResource.getContentType() + " not supported, returning original image");
      return image; // we cant do anything
    } catch (Exception ex) {
      throw new ImageRepositoryException(ex);
    } finally {
      RepositoryManager.releaseRepository(documentRepository);
    }
  }

  @Override
  public ImageData loadScaledImage(ResourceId resourceId, int maxWidth, int maxHeight, float jpegQuality) throws ImageRepositoryException {
    URL url = null;
    DocumentRepository documentRepository = null;
    try {
      documentRepository = (DocumentRepository) RepositoryManager.requestRepository();
      String imageURL = documentRepository.getImageURL(new PageId(resourceId.getId()));
      if (imageURL.contains("://")) {
        url = new URL(imageURL);
      } else {
        url = new URL(baseUrl + imageURL);
      }
      CachedResource cachedResource = imageFileStore.fetch(url);
      ImageData image = new ImageData(cachedResource.getContentType(), cachedResource.getData(), this.scale);
      // Fits the image into maxWidth by maxHeight; unlike loadImage, extraScale plays no part
      // here.
      if (cachedResource.getContentType().equals("image/jpeg") || cachedResource.getContentType().equals("image/tiff")
          || cachedResource.getContentType().equals("image/png")) {
        return ImageUtils.scaleToSize(image, mimeType, maxWidth, maxHeight, jpegQuality);
      }
      LOG.debug("scaling of image type " + cachedResource.getContentType() + " not supported, returning original image");
      return image; // we cant do anything
    } catch (Exception ex) {
      throw new ImageRepositoryException(ex);
    } finally {
      RepositoryManager.releaseRepository(documentRepository);
    }
  }

}
