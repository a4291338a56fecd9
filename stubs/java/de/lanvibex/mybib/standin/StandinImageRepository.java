/*
 * Small stand-in of the MyBib eL server, which can't be had: the services "image.repository.<URL>".
 * The page images (page ids are the image resource ids), drawn from the pages' text when asked:
 * loadImage at a scale, loadScaledImage within a size (thumbnails); an unknown page is an
 * ImageRepositoryException, so that the viewer tries its next repository.
 */
package de.lanvibex.mybib.standin;

import de.lanvibex.mybib.el.federation.ImageRepositoryException;
import de.lanvibex.mybib.el.federation.ImageResult;
import de.lanvibex.mybib.el.urlcache.ResourceId;
import de.lanvibex.mybib.util.ImageData;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class StandinImageRepository
{
  static final float DEFAULT_QUALITY = 0.8f;

  private final Library library;
  private final URL url;

  public StandinImageRepository(Library library, URL url)
  {
    this.library = library;
    this.url = url;
  }

  public ImageData loadImage(ResourceId id, float scale, float jpegQuality) throws ImageRepositoryException
  {
    Library.Page page = page(id);
    float s = scale > 0f ? Math.min(scale, 4f) : 1f;
    try
    {
      BufferedImage image = PageImages.draw(page, s);
      return new ImageData(PageImages.mimeType(jpegQuality), PageImages.encode(image, jpegQuality), s);
    }
    catch (IOException e)
    {
      throw new ImageRepositoryException("page image can't be encoded: " + id, e);
    }
  }

  public ImageData loadScaledImage(ResourceId id, int maxWidth, int maxHeight, float jpegQuality) throws ImageRepositoryException
  {
    Library.Page page = page(id);
    float sx = maxWidth > 0 ? maxWidth / (float) Library.PAGE_WIDTH : Float.MAX_VALUE;
    float sy = maxHeight > 0 ? maxHeight / (float) Library.PAGE_HEIGHT : Float.MAX_VALUE;
    float s = Math.min(sx, sy);
    if (s == Float.MAX_VALUE)
    {
      s = 1f;
    }
    try
    {
      BufferedImage image = PageImages.draw(page, s);
      return new ImageData(PageImages.mimeType(jpegQuality), PageImages.encode(image, jpegQuality), image.getWidth(),
          image.getHeight());
    }
    catch (IOException e)
    {
      throw new ImageRepositoryException("page image can't be encoded: " + id, e);
    }
  }

  public long getImageFileSize(ResourceId id)
  {
    Library.Page page = library.getPage(id.getId());
    if (page == null)
    {
      return -1L;
    }
    try
    {
      return PageImages.encode(PageImages.draw(page, 1f), DEFAULT_QUALITY).length;
    }
    catch (IOException e)
    {
      return -1L;
    }
  }

  public ImageResult loadImageInfo(ResourceId id)
  {
    boolean known = library.getPage(id.getId()) != null;
    try
    {
      return new ImageResult(new URL(url, "images/" + id.getId()), known,
          known ? null : new ImageRepositoryException("unknown page: " + id));
    }
    catch (MalformedURLException e)
    {
      return new ImageResult(url, false, e);
    }
  }

  public float getScale()
  {
    return 1f;
  }

  public URL getUrl()
  {
    return url;
  }

  public void shutdown()
  {
    // nothing held
  }

  private Library.Page page(ResourceId id) throws ImageRepositoryException
  {
    Library.Page page = id == null ? null : library.getPage(id.getId());
    if (page == null)
    {
      throw new ImageRepositoryException("unknown page: " + id);
    }
    return page;
  }
}
