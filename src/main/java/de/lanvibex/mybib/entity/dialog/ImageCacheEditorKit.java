/*
 * Shows HTML in a JEditorPane, loading each picture in a background thread, scaling it to per-tag
 * maxwidth/maxheight limits and caching it. The view factory turns every IMG element into a
 * CachedImageView, whose image URL gets a unique fragment and which is registered in the shared
 * imageViews map under that URL. When the dictionary set as the document's "imageCache" property
 * is asked for that URL, it returns a placeholder and starts a loader thread. Once the fitted
 * image arrives, the loader stores it under the view URL and a size key, then refreshes and
 * repaints the view.
 */
package de.lanvibex.mybib.entity.dialog;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ImageView;

import de.lanvibex.mybib.repository.BaseEntity;
import de.lanvibex.mybib.util.ImageUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <B>ImageCacheEditorKit</B><BR/>
 * <BR/>
 * HTMLEditorKit, dessen ImageViewFactory eigene CachedImageView erzeugt. Die Bilder werden in einem separaten Thread geladen, auf
 * maxwidth/maxheight skaliert und in ImageCacheEditorKit.cache abgelegt; bis dahin wird das Platzhalterbild angezeigt.<BR/>
 * <BR/>
 * Verwendet wird das ImageCacheEditorKit, indem es dem JEditorPane als EditorKit zugewiesen und am Document die Property "imageCache" auf
 * ImageCacheEditorKit.cache gesetzt wird.
 */
public class ImageCacheEditorKit extends HTMLEditorKit {

  private static final long serialVersionUID = 1L;

  private static final Log LOG = LogFactory.getLog(ImageCacheEditorKit.class);

  private ImageViewFactory htmlFactory = new ImageViewFactory(this);
  
  /**
   * Keyed by the fragment-bearing URL string; create adds an entry and the loader removes it when
   * done, and get needs the entry to still be there on its first lookup.
   */
  public static Map<String, CachedImageView> imageViews = new Hashtable<String,CachedImageView>();

  public JEditorPane editorPane;

  public static Dictionary<Object, Object> cache = new Hashtable<Object, Object>() {

    private static final long serialVersionUID = 1L;

    // The look-and-feel's missing-image icon serves as the placeholder while loading and as the
    // fallback after any error.
    private ImageIcon imageIcon = (ImageIcon)UIManager.getLookAndFeelDefaults().get("html.missingImage");

    // Second-level cache keyed by base URL, max width, "#" and max height, so views of one picture
    // with equal limits share one scaled image; for example ".../a.jpg" at 200 by 100 gives
    // ".../a.jpg200#100".
    private Map<String, Image> images = new Hashtable<String, Image>();

    @Override
    public synchronized Object get(Object key) {
      try {
        Object object = super.get(key);
        if (object == null) {
          String imageUrl = ((URL)key).toString();
          // Drops the "#id" fragment added by CachedImageView to recover the real source URL; a
          // key without '#' makes substring throw, which ends in the outer catch.
          String baseUrl = imageUrl.substring(0, imageUrl.lastIndexOf('#'));
          final CachedImageView cachedView = imageViews.get(key.toString());
          final String cacheKey = baseUrl + cachedView.getMaxWidth() + "#" + cachedView.getMaxHeight();
          Image image = images.get(cacheKey);
          if (image == null) {
            object = imageIcon.getImage();
            // Storing the placeholder before starting the thread makes repeated lookups during
            // loading return it instead of starting more loads.
            put(key, object);
            new Thread() {

              @Override
              public void run() {
                try {
                  BufferedImage img = ImageUtils.readFitted(new URL(baseUrl), cachedView.getMaxWidth(), cachedView.getMaxHeight());
                  put(key, img);
                  images.put(cacheKey, img);
                  // The view update is posted with invokeLater so it runs on the event dispatch
                  // thread.
                  SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                      refreshImage(cachedView);
                    }
                  });
                  // After this, lookups for the key are answered by super.get from the stored
                  // image, so the registration is no longer needed.
                  imageViews.remove(key.toString());
                  cachedView.editorKit.editorPane.repaint();
                }
                catch (Exception e) {
                  LOG.error("", e);
                }
              }
            }.start();
          }
          else {
            object = image;
          }
        }
        return object;
      }
      catch (Exception e) {
        LOG.error("", e);
      }
      // Reached only after an exception; this placeholder is returned but not stored, so the next
      // lookup tries again.
      return imageIcon.getImage();
    }

    // Calls changedUpdate with an empty event so ImageView marks its image for reload and fetches
    // it again through the cache, which now holds the loaded picture.
    public void refreshImage(ImageView imageView) {
      imageView.changedUpdate(new DocumentEvent() {

        public int getOffset() {
          return 0;
        }

        public int getLength() {
          return 0;
        }

        public Document getDocument() {
          return null;
        }

        public EventType getType() {
          return null;
        }

        public ElementChange getChange(Element elem) {
          return null;
        }
      }, new Rectangle(0, 0), imageView.getViewFactory());
    }
  };

  public ImageCacheEditorKit(JEditorPane editorPane) {
    this.editorPane = editorPane;
  }

  @Override
  public ViewFactory getViewFactory() {
    return htmlFactory;
  }

  class CachedImageView extends ImageView {

    public ImageCacheEditorKit editorKit;

    /**
     * A fresh BaseEntity id gives each view its own URL fragment and therefore its own cache
     * entry.
     */
    private String id = new BaseEntity().getId();

    private URL imageUrl = null;

    private int width = 1000;

    private int height = 1000;

    /**
     * Missing maxwidth or maxheight attributes default to 1000, while non-numeric values make
     * parseInt throw out of the constructor.
     */
    public CachedImageView(final ImageCacheEditorKit editorKit, Element element) {
      super(element);
      this.editorKit = editorKit;

      AttributeSet attributes = element.getAttributes();
      Enumeration attributeNames = attributes.getAttributeNames();
      while (attributeNames.hasMoreElements()) {
        Object entry = attributeNames.nextElement();
        System.out.println(entry);
      }

      String maxwidth = (String)attributes.getAttribute("maxwidth");
      if (maxwidth == null) {
        maxwidth = "1000";
      }
      width = Integer.parseInt(maxwidth);
      String maxheight = (String)attributes.getAttribute("maxheight");
      if (maxheight == null) {
        maxheight = "1000";
      }
      height = Integer.parseInt(maxheight);
      try {
        // eindeutige URL je Ansicht, damit jede Ansicht ihren eigenen Cache-Eintrag bekommt
        imageUrl = new URL(super.getImageURL().toString() + "#" + id);
      }
      catch (Exception e) {
        LOG.error("", e);
      }
    }

    @Override
    public URL getImageURL() {
      return imageUrl;
    }

    public int getMaxHeight() {
      return height;
    }

    public int getMaxWidth() {
      return width;
    }
  }

  class ImageViewFactory extends HTMLEditorKit.HTMLFactory {

    public ImageCacheEditorKit editorKit;

    public ImageViewFactory(ImageCacheEditorKit editorKit) {
      this.editorKit = editorKit;
    }

    @Override
    public View create(Element element) {
      Object attribute = element.getAttributes().getAttribute(StyleConstants.NameAttribute);
      // Only IMG elements get cached views; every other element is built by the standard HTML
      // factory.
      if (attribute instanceof HTML.Tag && (HTML.Tag)attribute == HTML.Tag.IMG) {
        CachedImageView view = new CachedImageView(editorKit, element);
        // Registration must happen before the image is requested, because the cache reads the
        // view's limits from imageViews; views whose URL could not be built are left out.
        if (view.getImageURL() != null) {
          imageViews.put(view.getImageURL().toString(), view);
        }
        return view;
      }
      else {
        return super.create(element);
      }
    }
  }

  /**
   * Demo that installs the kit, loads a page with one remote image of width 150, and sets the
   * cache as the document's imageCache property.
   */
  public static void main(String[] args) {

    String html = "<html>aaaa<img src='http://upload.wikimedia.org/wikipedia/commons/thumb/1/10/Bundesarchiv_Bild_183-S33882%2C_Adolf_Hitler_retouched.jpg/170px-Bundesarchiv_Bild_183-S33882%2C_Adolf_Hitler_retouched.jpg' width='150' /></html>";

    JEditorPane ep = new JEditorPane();
    ep.setEditorKit(new ImageCacheEditorKit(ep));
    ep.setContentType("text/html");
    ep.setText(html);

    ep.getDocument().putProperty("imageCache", cache);

    JFrame frame = new JFrame();
    frame.getContentPane().add(ep);
    frame.setSize(100, 100);
    frame.setVisible(true);
  }
}
