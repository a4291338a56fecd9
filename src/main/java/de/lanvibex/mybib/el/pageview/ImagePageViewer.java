/*
 * Shows one page image in a scrollable canvas, zoomed by an integer percentage and turned in
 * 90-degree steps, with annotation rectangles painted over it and a delayed popup for the
 * annotation under the mouse. showPageImages picks the page, filters it through tint and applyBlur
 * into displayImage, then fitToWindow applies the current ZoomMode, which ends in zoomAt resizing
 * the canvas and moving the view. Mouse, drag and wheel handlers set FREE mode on the document
 * view's page viewer before zooming or panning. Zoom, anti-alias, page and chapter changes go to
 * registered ChangeListeners as events, and the constructor registers one that hides the popup on
 * each of them.
 */
package de.lanvibex.mybib.el.pageview;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.el.documentservice.TextBlock;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.entity.WikipediaPersonVocabulary;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.util.ImageFilters;
import de.lanvibex.mybib.util.Settings;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The panel showing the book pages.
 * 
 */
public class ImagePageViewer implements ViewerControl {
  private static final Log LOG = LogFactory.getLog(ImagePageViewer.class);
  private JPanel canvas;
  private JScrollPane scrollPane;
  private JScrollBar verticalScrollBar;
  /**
   * Set on each mouse press and read by every drag event of that gesture.
   */
  private Point dragStart;
  /**
   * Re-applied by fitToWindow on resize, rotation and page change; starts as fit-to-width.
   */
  private ZoomMode fitMode = ZoomMode.FIT_WIDTH;
  private boolean interpolate = true;
  /**
   * Degrees, kept in 0..359 by rotate; painting and hit testing handle only 0, 90, 180 and 270.
   */
  private int rotation = 0;
  /**
   * Percentage of the image's pixel size; zoomAt and zoomAtClick only accept values from 10 to
   * 200.
   */
  private int zoom = 100;
  private PageId pageId;
  /**
   * The unfiltered page; sizes and status-bar coordinates come from it, while painting uses
   * displayImage, the tinted and blurred copy.
   */
  private Image pageImage;
  private Image displayImage;
  private ImageViewerPanel parentPanel;
  /**
   * Converts TextBlock coordinates to image pixels at 100 percent zoom. With the default 0.6 and
   * zoom 150, a block at x 1000 is painted at 150 * 1000 * 0.6 / 100 = 900.
   */
  private float scale = Settings.getFloat("el.viewer.image.scale", 0.6f);
  final HitPopup hitPopup = new HitPopup();
  /**
   * -1 means no pending offset; scrollUp and pageUp set 100000 so the next changed page is
   * scrolled as far down as the panel allows.
   */
  int pendingScrollY = -1;
  private Point lastZoomPoint = new Point();
  /**
   * Starts at -1 so the first zoomAt call is never treated as a repeat of the previous request.
   */
  private int lastZoomRotation = -1;
  private List<ChangeListener> changeListeners = new ArrayList<ChangeListener>();

  /**
   * Constructs an image page viewer.
   * @param theViewer the viewer
   */
  public ImagePageViewer(ImageViewerPanel theViewer) {

    this.parentPanel = theViewer;

    // Custom painting: image, annotation rectangles and watermark are drawn under the panel's own
    // children, which include the hit popup.
    canvas = new JPanel() {
      private static final long serialVersionUID = 1L;

      @Override
      public void paint(Graphics arg0) {

        // A copy is used so the translate and rotate calls below do not affect super.paint; it is
        // disposed at the end.
        Graphics2D g2 = (Graphics2D) arg0.create();

        if (displayImage != null) {

          // One-pixel margin so the border drawn at -1 stays inside the panel.
          g2.translate(1, 1);
          
          // Each rotation is a translate followed by a rotate about the new origin, moving the
          // turned image back into positive coordinates; for 90 degrees the shift is the zoomed
          // image height, since that becomes the on-screen width.
          if (rotation == 90) {

            g2.translate(zoom * displayImage.getHeight(null) / 100 + 1, 1);
            g2.rotate(Math.PI / 2);

          } else if (rotation == 180) {

            g2.translate(zoom * displayImage.getWidth(null) / 100 + 1, zoom * displayImage.getHeight(null) / 100 + 1);
            g2.rotate(Math.PI);

          } else if (rotation == 270) {

            g2.translate(1, zoom * displayImage.getWidth(null) / 100 + 1);
            g2.rotate(Math.PI * 3.0 / 2.0);
          } 
          
          // a border
          g2.setColor(Viewer.getTheme().getBorderColor());
          // Drawn in the rotated coordinates, so the border follows the image whatever the
          // rotation.
          g2.drawRect(-1, -1, zoom * displayImage.getWidth(null) / 100 + 1, zoom * displayImage.getHeight(null) / 100 + 1);

          // Without the bilinear hint the graphics default interpolation is used, which is what
          // switching anti-alias off means here.
          Map hints = new HashMap();
          if (interpolate) hints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
          g2.addRenderingHints(hints);

          // the page image
          g2.drawImage(displayImage, 0, 0, zoom * displayImage.getWidth(null) / 100, zoom * displayImage.getHeight(null) / 100, getPanel());

          // the annotations
          Map<PageId, Map<String, List<TextBlock>>> annotationsByPage = Viewer.getDocumentView().getPageViewer().annotations;
          if (pageId != null) {
            Map<String, List<TextBlock>> pageAnnotations = annotationsByPage.get(pageId);

            if (pageAnnotations != null) {

              // Kinds are painted in this order, so later kinds cover earlier ones; articles need
              // the overlay switched on and entities the highlight.
              for (String kind : new String[] { "hit", "article", "entity" }) {
                if (kind.equals("article") && !parentPanel.isOverlayShown()) continue;
                if (kind.equals("entity") && !parentPanel.isHighlightShown()) continue;

                List<TextBlock> hits = pageAnnotations.get(kind);
                if (hits != null) {
                  for (TextBlock bl : hits) {
                    g2.setColor(bl.getColor());
                    // Each rectangle grows by one pixel on every side: a block at x 100, width 50,
                    // zoom 100 and scale 0.6 fills from 59 with width 32.
                    g2.fillRect((int) (zoom * bl.getX() * scale / 100) - 1, (int) (zoom * bl.getY() * scale / 100) - 1, (int) (zoom * bl.getWidth() * scale / 100) + 2, (int) (zoom * bl.getHeight() * scale / 100) + 2);
                  }
                }
              }
              // Blocks of kind block are painted last and regardless of the overlay or highlight
              // settings.
              List<TextBlock> blocks = pageAnnotations.get("block");
              if (blocks != null) {
                for (TextBlock bl : blocks) {
                    g2.setColor(bl.getColor());
                    g2.fillRect((int) (zoom * bl.getX() * scale / 100) - 1, (int) (zoom * bl.getY() * scale / 100) - 1, (int) (zoom * bl.getWidth() * scale / 100) + 2, (int) (zoom * bl.getHeight() * scale / 100) + 2);
                }
              }
            }
          }

          // Tiles the text every 100 pixels across and 50 down over a fixed 2000 by 2000 area at 5
          // percent opacity, in the rotated coordinates.
          if (parentPanel.isWatermarkEnabled()) {

            g2.setFont(new Font("Arial", Font.BOLD, 20));
            g2.setColor(new Color(.1f, .1f, .1f, .05f));
            for (int x = 0; x < 2000; x += 100)
              for (int y = 20; y < 2000; y += 50)
                g2.drawString("MyBib eL", x, y);
          }
        }
        g2.dispose();
        // the border of the panel
        super.paint(arg0);
      }
    };
    canvas.setName("imageview");
    canvas.setFocusable(true);
    // No layout manager: the hit popup is placed by hand with setLocation.
    canvas.setLayout(null);
    
    scrollPane = new JScrollPane();
    JScrollBar horizontalBar = new JScrollBar(JScrollBar.HORIZONTAL);
    horizontalBar.setUI(Viewer.getTheme().createScrollBarUI());
    scrollPane.setHorizontalScrollBar(horizontalBar);
    JScrollBar verticalBar = new JScrollBar(JScrollBar.VERTICAL);
    verticalBar.setUI(Viewer.getTheme().createScrollBarUI());
    scrollPane.setVerticalScrollBar(verticalBar);
    scrollPane.setViewportView(getPanel());
    scrollPane.setOpaque(false);
    scrollPane.getViewport().setOpaque(false);

    // Re-fitting on each resize keeps the fit-width and fit-page modes in step with the viewport
    // size.
    scrollPane.addComponentListener(new ComponentAdapter() {

      public void componentResized(ComponentEvent evt) {
        // handle resize
        fitToWindow();
        getPanel().repaint();
      }
    });
    
    verticalScrollBar = getScrollPane().getVerticalScrollBar();
    verticalScrollBar.setUnitIncrement(30);
    verticalScrollBar.setBlockIncrement(200);
    getScrollPane().getHorizontalScrollBar().setUnitIncrement(30);

    getPanel().addMouseListener(new MouseAdapter() {

      public void mouseClicked(MouseEvent e) {
        // Right click zooms out and left click zooms in, by 10 percentage points each time.
        if (e.getComponent() == getPanel() && e.getButton() == MouseEvent.BUTTON3) {

          Viewer.getDocumentView().getPageViewer().setZoomMode(ZoomMode.FREE);

          // zoom out at the clicked point
          int y = e.getY();
          int x = e.getX();
          // Arguments go vertical first, matching zoomAtClick's parameter order.
          zoomAtClick(y, x, -1);

        } else if (e.getComponent() == getPanel() && e.getButton() == MouseEvent.BUTTON1) {
          
          Viewer.getDocumentView().getPageViewer().setZoomMode(ZoomMode.FREE);

          // zoom in at the clicked point
          int y = e.getY();
          int x = e.getX();
          zoomAtClick(y, x, 1);
        }
      }

      public void mousePressed(MouseEvent e) {
        if (e.getComponent() == getPanel()) {
          // handle dragging (click into page)
          dragStart = new Point(e.getX(), e.getY());
          getPanel().setCursor(new Cursor(Cursor.MOVE_CURSOR));
          Viewer.getDocumentView().getPageViewer().setZoomMode(ZoomMode.FREE);
        }
      }

      public void mouseReleased(MouseEvent e) {
        // end dragging
        getPanel().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      }

    });

    getPanel().addMouseMotionListener(new MouseMotionAdapter() {

      public void mouseDragged(MouseEvent e) {
        if (e.getComponent() == getPanel()) {
          // handle drag
          final int diffx = e.getX() - (int) dragStart.getX();
          final int diffy = e.getY() - (int) dragStart.getY();
          Point viewPosition = getScrollPane().getViewport().getViewPosition();
          viewPosition.setLocation(viewPosition.getX() - diffx, viewPosition.getY() - diffy);
          getScrollPane().getViewport().setViewPosition(viewPosition);
          Viewer.getDocumentView().getPageViewer().setZoomMode(ZoomMode.FREE);
        }
      }
    });

    // The scroll pane's own wheel scrolling is off so the canvas listener below alone decides
    // between zooming and scrolling.
    getScrollPane().setWheelScrollingEnabled(false);
    getScrollPane().setBorder(BorderFactory.createEmptyBorder());
    
    getPanel().setAlignmentX((float) 0.5);
    getPanel().setOpaque(false);
    getPanel().addMouseWheelListener(new MouseAdapter() {

      @Override
      public void mouseWheelMoved(MouseWheelEvent arg0) {
        // Ctrl plus wheel changes zoom by 2 points per scrolled unit (3 units up gives +6); the
        // point is converted to viewport coordinates because zoomAt keeps that point fixed on
        // screen.
        if ((arg0.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK) {
          Viewer.getDocumentView().getPageViewer().setZoomMode(ZoomMode.FREE);
          // control down while scrolling: zoom
          
          zoomAt(getZoom() - 2 * arg0.getUnitsToScroll(), SwingUtilities.convertPoint(getPanel(), arg0.getPoint(), getScrollPane().getViewport()));
          
         
        } else if ((arg0.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK) {
          // Shift plus wheel scrolls 10 pixels sideways per unit; with no modifier it scrolls
          // vertically, and other modifier combinations do not scroll.
          final Rectangle visibleRect = getPanel().getVisibleRect();
          visibleRect.translate(10 * arg0.getUnitsToScroll(), 0);
          getPanel().scrollRectToVisible(new Rectangle(visibleRect));
        } else if (arg0.getModifiersEx() == 0) {
          final Rectangle visibleRect = getPanel().getVisibleRect();
          visibleRect.translate(0, 10 * arg0.getUnitsToScroll());
          getPanel().scrollRectToVisible(new Rectangle(visibleRect));
        }
        // Any wheel movement hides the popup, since the content under the pointer may have moved.
        hitPopup.showHit(null, null);
      }
    });

    // check for rollovers
    getPanel().addMouseMotionListener(new MouseMotionAdapter() {

      public void mouseMoved(MouseEvent e) {
        // Focus follows the mouse so keyboard handling goes to the page panel.
        getPanel().requestFocusInWindow();
        if (pageId == null) return;

        if (displayImage != null) {

          // coordinates of the page image
          int w1 = 0;
          // w1 and h1 are the unzoomed width and height as seen on screen, w2 and h2 the zoomed
          // ones; at 90 and 270 degrees height and width trade places.
          int w2 = 0;
          int h1 = 0;
          int h2 = 0;
          
          if (rotation == 0) {

            w1 = pageImage.getWidth(null);
            w2 = zoom * pageImage.getWidth(null) / 100;
            h1 = pageImage.getHeight(null);
            h2 = zoom * pageImage.getHeight(null) / 100;
  
          } else if (rotation == 90) {
  
            w1 = pageImage.getHeight(null);
            w2 = zoom * pageImage.getHeight(null) / 100;
            h1 = pageImage.getWidth(null);
            h2 = zoom * pageImage.getWidth(null) / 100;
  
          } else if (rotation == 180) {
  
            w1 = pageImage.getWidth(null);
            w2 = zoom * pageImage.getWidth(null) / 100;
            h1 = pageImage.getHeight(null);
            h2 = zoom * pageImage.getHeight(null) / 100;
  
          } else if (rotation == 270) {
  
            w1 = pageImage.getHeight(null);
            w2 = zoom * pageImage.getHeight(null) / 100;
            h1 = pageImage.getWidth(null);
            h2 = zoom * pageImage.getWidth(null) / 100;
          }
  
          // Position is only reported while the pointer is inside the zoomed image.
          if (e.getPoint().x <= w2 && e.getPoint().y <= h2) {
  
            // Scales back to image pixels: at zoom 50 with w1 1000 and w2 500, x 200 becomes 400.
            int x1 = e.getPoint().x * w1 / w2;
            int y1 = e.getPoint().y * h1 / h2;
            
            Point newCoord = null;
            // Undoes the rotation; at 90 degrees the on-screen x runs along the page's height from
            // the bottom, so page y is w1 - x1 while page x is the on-screen y.
            if (rotation == 0) {
              newCoord = new Point(x1, y1);
            } else if (rotation == 90) {
              newCoord = new Point(y1, w1 - x1);
            } else if (rotation == 180) {
              newCoord = new Point(w1 - x1, h1 - y1);
            } else if (rotation == 270) {
              newCoord = new Point(h1 - y1, x1);
            }
            parentPanel.getStatusBar().showPosition(newCoord);
          }
        }

        Map<PageId, Map<String, List<TextBlock>>> annotationsByPage = Viewer.getDocumentView().getPageViewer().annotations;
        Map<String, List<TextBlock>> pageAnnotations = annotationsByPage.get(pageId);

        if (pageAnnotations != null) {

          List<TextBlock> rollovers = new ArrayList<TextBlock>();
          // Only hits and entities trigger popups; articles are not tested.
          List<TextBlock> hits = pageAnnotations.get("hit");
          if (hits != null)
            rollovers.addAll(hits);
          List<TextBlock> objs = pageAnnotations.get("entity");
          if (objs != null)
            rollovers.addAll(objs);

          if (rollovers != null) {

            boolean found = false;
            int mx = e.getPoint().x;
            int my = e.getPoint().y;
            // Maps the pointer back into unrotated zoomed-image coordinates by undoing paint's
            // translations, including the two pixels that the border margin and the rotation shift
            // add together.
            if (displayImage != null && rotation != 0) {
              int zw = zoom * displayImage.getWidth(null) / 100;
              int zh = zoom * displayImage.getHeight(null) / 100;
              if (rotation == 90) {
                mx = e.getPoint().y - 2;
                my = zh + 2 - e.getPoint().x;
              } else if (rotation == 180) {
                mx = zw + 2 - e.getPoint().x;
                my = zh + 2 - e.getPoint().y;
              } else if (rotation == 270) {
                mx = zw + 2 - e.getPoint().y;
                my = e.getPoint().x - 2;
              }
            }
            // The first containing block wins, hits before entities; the bounds are strict and use
            // the unpadded rectangle, so the painted one-pixel rim does not count.
            for (TextBlock bl : rollovers) {
              float x = zoom * bl.getX() * scale / 100;
              float y = zoom * bl.getY() * scale / 100;
              float w = zoom * bl.getWidth() * scale / 100;
              float h = zoom * bl.getHeight() * scale / 100;

              if (mx > x && my > y && mx < x + w && my < y + h) {
                // The popup is anchored at the pointer in panel coordinates.
                hitPopup.showHit(e.getPoint(), bl);
                found = true;
                break;
              }
            }
            if (!found) {
              hitPopup.showHit(null, null);
            }
          }
        }
      }

    });
    
    // Every event this viewer fires, such as zoom or page scrolling, hides the popup.
    this.addViewerListener(new ChangeListener() {
      
      public void stateChanged(ChangeEvent e) {
        hitPopup.showHit(null, null);
        
      }
    });
  }

  /**
   * Returns the scrollpane showing the pages.
   * @return the scroll pane
   */
  @Override
  public JScrollPane getScrollPane() {
    return scrollPane;
  }

  /**
   * Returns the panel showing the page images.
   * @return the panel
   */
  @Override
  public JPanel getPanel() {
    return canvas;
  }
  
  @Override
  public List<PageId> getPageIds() {
    // Always a one-element list; the element is null when no page is shown.
    return Arrays.asList(new PageId[] { pageId });
  }


  /**
   * Returns the height of the current page.
   * @return the image height
   */
  @Override
  public int getImageHeight() {
    // The +4 margin is used by zoomToWidth and zoomToPage; a page image must be present.
    return rotation == 0 || rotation == 180 ? pageImage.getHeight(null) + 4 : pageImage.getWidth(null) + 4;
  }

  /**
   * Returns the width of the current page.
   * @return the image width
   */
  @Override
  public int getImageWidth() {
    return rotation == 0 || rotation == 180 ? pageImage.getWidth(null) + 4 : pageImage.getHeight(null) + 4;
  }
    
  @Override
  public void showPageImages(PageId leftId, Image leftImage, PageId rightId, Image rightImage) {
    // When the same page id arrives again, filtering, fitting and scroll reset are skipped and
    // only a repaint follows.
    boolean imageChanged = true;
    // The left page is preferred; the right page is taken only when no left image is given.
    if (leftImage == null) {
      if (pageId != null && pageId.equals(rightId)) imageChanged = false;
      pageId = rightId;
      pageImage = rightImage;
    } else {
      if (pageId != null && pageId.equals(leftId)) imageChanged = false;
      pageId = leftId;
      pageImage = leftImage;
    }

    if (imageChanged) {
      // Tint first, then blur, both from the unfiltered page.
      displayImage = tint(pageImage);
      displayImage = applyBlur(displayImage);
      
      hitPopup.showHit(null, null);
      // fitToWindow may leave zoom unchanged when zoomAt sees a repeat request, so
      // updatePreferredSize is called as well to size the canvas for the new page.
      fitToWindow();
      if (pageImage != null) {
        updatePreferredSize();
        parentPanel.getStatusBar().showPageSize(new Dimension(pageImage.getWidth(null), pageImage.getHeight(null)));
        parentPanel.getStatusBar().showPosition(new Point(0, 0));
      }
      // New pages start at the top, then the pending offset from scrollUp or pageUp, if any, is
      // applied once and cleared.
      verticalScrollBar.setValue(0);
      if (pendingScrollY != -1) {
        
        Rectangle visibleRect = getPanel().getVisibleRect();
        visibleRect.translate(0, pendingScrollY);
        getPanel().scrollRectToVisible(new Rectangle(visibleRect));
        pendingScrollY = -1;
      }
    }

    getPanel().requestFocusInWindow();
    getPanel().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    getPanel().repaint();
  }
  
  /**
   * Checks if the viewer is intialized.
   * @return true if initialized
   */
  @Override
  public boolean hasImage() {
    return pageImage != null;
  }

  /**
   * Clear the viewer.
   */
  @Override
  public void clear() {

    pageId = null;
    pageImage = null;
    displayImage = null;
    // A zero preferred size empties the scroll area; zoom, rotation and fit mode are kept for the
    // next page.
    getPanel().setPreferredSize(new Dimension(0, 0));
    getPanel().repaint();
  }

  /**
   * Switches image interpolation on/off.
   * @param arg interpolation flag
   */
  @Override
  public void setAntiAlias(boolean arg) {

    interpolate = arg;

    // events
    fireStateChanged(new AntiAliasEvent(this, interpolate));
    getPanel().repaint();
  }

  /**
   * Checks if image interpolation is switched on.
   * @return true if interpolation is on
   */
  @Override
  public boolean isAntiAlias() {
    return interpolate;
  }

  /**
   * Sizes the panel to the zoomed and rotated page image.
   */
  @Override
  public void updatePreferredSize() {

    if (pageImage == null) return;
    if (rotation == 0 || rotation == 180) {
      // The +2 leaves room for the one-pixel border on each side: a 1000 by 1500 page at zoom 50
      // gives 502 by 752, swapped when turned by 90 or 270.
      getPanel().setPreferredSize(new Dimension(zoom * pageImage.getWidth(null) / 100 + 2, zoom * pageImage.getHeight(null) / 100 + 2));
    } else {
      getPanel().setPreferredSize(new Dimension(zoom * pageImage.getHeight(null) / 100 + 2, zoom * pageImage.getWidth(null) / 100 + 2));
    }

    // Setting the size at once lets getVisibleRect see the new size before layout runs, which
    // zoomAtClick relies on.
    getPanel().setSize(getPanel().getPreferredSize());
  }

  /**
   * Turn page by the specified number of degrees.
   * @param arg number of degrees (0,90,180,270)
   */
  @Override
  public void rotate(int arg) {

    // A single wrap keeps steps of up to a full turn in range: 270 + 90 becomes 0, and 0 - 90
    // becomes 270.
    rotation += arg;
    if (rotation >= 360) rotation -= 360;
    if (rotation < 0) rotation += 360;
    fitToWindow();
    getPanel().repaint();
  }

  /**
   * Checks if the zoom factor is valid.
   * @param arg the zoom factor
   */
  private boolean isValidZoom(int arg) {
    return arg >= 10 && arg <= 200;
  }

  /**
   * Get the zoom factor.
   * @return the zoom factor
   */
  @Override
  public int getZoom() {
    return zoom;
  }

  /**
   * Set the zoom factor.
   * @param arg0 the zoom factor in percentage
   */
  @Override
  public void zoomAt(int arg0, Point position) {
    // Invalid zooms are ignored silently; a request with the same zoom, point and rotation as the
    // last one does nothing and fires no event.
    if (isValidZoom(arg0) && (zoom != arg0 || !lastZoomPoint.equals(position) || rotation != lastZoomRotation)) {

      lastZoomRotation = rotation;
      
      // resize viewport
      double oldZoom = getZoom() / 100.0;
      zoom = arg0;
      lastZoomPoint = position;
      
      if (scrollPane == null) {
        return;
      }
      // Taken before resizing so it reflects the old zoom.
      Point viewPosition = scrollPane.getViewport().getViewPosition();
      updatePreferredSize();
      getPanel().revalidate();
      scrollPane.revalidate();
      // Ratio of new to old zoom; at 100 to 200 it is 2.
      double factor = getZoom() / (oldZoom * 100.0);
      viewPosition.x *= factor;
      viewPosition.y *= factor;

      final int viewportWidth = scrollPane.getViewport().getWidth();
      final int viewportHeight = scrollPane.getViewport().getHeight();
      // Keeps the content under the given point fixed: view y 300, pointer y 100, zoom 100 to 200
      // puts content 400 at 800, and the new view y 300 * 2 + 100 = 700 leaves it at pointer 100.
      viewPosition.x += position.getX() * (factor - 1);
      viewPosition.y += position.getY() * (factor - 1);
      
      // A viewport-sized rectangle at the computed position, so scrolling brings that position to
      // the viewport's corner as far as the panel's extent allows.
      Rectangle rectangle = new Rectangle(viewPosition.x, viewPosition.y, viewportWidth, viewportHeight);
      scrollPane.getViewport().setSize(getPanel().getPreferredSize());
      getPanel().scrollRectToVisible(rectangle);

      // notify listeners
      fireStateChanged(new ZoomEvent(this, zoom));
    }
  }

  /**
   * Set the zoom factor.
   * @param arg the zoom factor in percentage
   */
  @Override
  public void setZoom(int arg) {
    // Anchoring at the corner only scales the view position: view y 300 at zoom 100 becomes 450 at
    // zoom 150.
    zoomAt(arg, new Point(0,0));
  }

  /**
   * Fit page to width of the panel.
   */
  @Override
  public void zoomToWidth() {
    if (hasImage()) {
      // Leaves 20 pixels of the viewport free: viewport 820 and image width 1004 give 100 / (1004
      // / 800) = 79; results outside 10..200 are rejected by zoomAt, leaving zoom unchanged.
      int zoom = (int) (100 / ((double) getImageWidth() / (-20 + scrollPane.getViewport().getWidth())));
      setZoom(zoom);
    }
  }

  /**
   * Fit the whole page into the panel.
   */
  @Override
  public void zoomToPage() {
    if (hasImage()) {
      double hpercentage = ((double) getImageHeight() / (-20 + scrollPane.getViewport().getHeight()));
      double wpercentage = ((double) getImageWidth() / (-20 + scrollPane.getViewport().getWidth()));
      // The larger ratio is the tighter limit: ratios 1.5 in height and 1.2 in width give zoom 66,
      // so the whole page fits.
      double percentage = hpercentage > wpercentage ? hpercentage : wpercentage;
      setZoom((int) (100 / percentage));
    }
  }

  /**
   * Applies the current zoom mode to the size of the panel.
   */
  @Override
  public void fitToWindow() {

    // Modes without a case here, such as FREE, keep the current zoom and only refresh the status
    // bar.
    switch (fitMode) {

      case STANDARD:
        setZoom(100);
        break;
      case FIT_WIDTH:
        zoomToWidth();
        break;
      case FIT_PAGE:
        zoomToPage();
        break;
    }
    
    if (pageImage != null) {
      parentPanel.getStatusBar().showRotation(rotation);
      parentPanel.getStatusBar().showZoom(getZoom());
    }
  }

  /**
   * Set zoom behavior when page changes.
   * @param startMode the new zoom mode
   */
  @Override
  public void setZoomMode(ZoomMode startMode) {
    // The new mode takes effect at once, not only on the next page.
    fitMode = startMode;
    fitToWindow();
  }

  /**
   * Get the zoom mode.
   * @return the zoom mode
   */
  @Override
  public ZoomMode getZoomMode() {
    return fitMode;
  }

  /**
   * Scroll to the left.
   */
  @Override
  public void scrollLeft() {
    Rectangle visibleRect = getPanel().getVisibleRect();
    visibleRect.translate(-30, 0);
    getPanel().scrollRectToVisible(new Rectangle(visibleRect));
  }

  /**
   * Scroll to the right.
   */
  @Override
  public void scrollRight() {
    Rectangle visibleRect = getPanel().getVisibleRect();
    visibleRect.translate(30, 0);
    getPanel().scrollRectToVisible(new Rectangle(visibleRect));
  }

  /**
   * Scroll down a step, or go to the next page at the bottom.
   */
  @Override
  public void scrollDown() {
    pendingScrollY = -1;
    // At the bottom the scroll becomes a next-page event; pendingScrollY is cleared so that page
    // opens at the top.
    if (getPanel().getVisibleRect().y + getPanel().getVisibleRect().height >= getScrollPane().getVerticalScrollBar().getMaximum()) {
      fireStateChanged(new PageScrollEvent(this, 1));

    } else {
      final Rectangle visibleRect = getPanel().getVisibleRect();
      visibleRect.translate(0, 30);
      getPanel().scrollRectToVisible(new Rectangle(visibleRect));
    }
  }

  /**
   * Scroll up a step, or go to the previous page at the top.
   */
  @Override
  public void scrollUp() {
   pendingScrollY = -1;
   // At the top the scroll becomes a previous-page event; the pending offset is set after firing
   // and is used by the next showPageImages call that changes the page.
   if (getScrollPane().getVerticalScrollBar().getValue() == 0) {
   
      fireStateChanged(new PageScrollEvent(this, -1));
      pendingScrollY = 100000;

    } else {
      final Rectangle visibleRect = getPanel().getVisibleRect();

      visibleRect.translate(0, -30);
      getPanel().scrollRectToVisible(new Rectangle(visibleRect));
    }
  }

  /**
   * Scroll up by 90% of the visible height, or go to the previous page at the top.
   */
  @Override
  public void pageUp() {
    if (getScrollPane().getVerticalScrollBar().getValue() == 0) {
      
      fireStateChanged(new PageScrollEvent(this, -1));
      pendingScrollY = 100000;

    } else {
 
    Rectangle visibleRect = getPanel().getVisibleRect();
    // Moves by 90 percent of the visible height, so a 600-pixel view moves 540 and keeps 60 pixels
    // of context.
    visibleRect.translate(0, (int) -(visibleRect.getHeight() * 0.9));
    getPanel().scrollRectToVisible(new Rectangle(visibleRect));

    }
  }

  /**
   * Scroll down by 90% of the visible height, or go to the next page at the bottom.
   */
  @Override
  public void pageDown() {
    // Same bottom test as scrollDown.
    if (getPanel().getVisibleRect().y + getPanel().getVisibleRect().height >= getScrollPane().getVerticalScrollBar().getMaximum()) {
      
      fireStateChanged(new PageScrollEvent(this, 1));
     

    } else {

      final Rectangle visibleRect = getPanel().getVisibleRect();
      visibleRect.translate(0, (int) (visibleRect.getHeight() * 0.9));
      getPanel().scrollRectToVisible(new Rectangle(visibleRect));
    }
  }

  /**
   * Fires a chapter scroll event forwards.
   */
  @Override
  public void nextChapter() {
    fireStateChanged(new ChapterScrollEvent(this, 1));
  }

  /**
   * Fires a chapter scroll event backwards.
   */
  @Override
  public void previousChapter() {
    fireStateChanged(new ChapterScrollEvent(this, -1));
  }

  /**
   * Zoom at click point.
   * @param v the vertical click position
   * @param h the horizontal click position
   * @param factor the zoom direction
   */
  private void zoomAtClick(int v, int h, int factor) {

    // Zooms in 10-point steps; a step leaving 10..200 is ignored entirely.
    if (!isValidZoom(zoom + factor * 10)) {
      return;
    }
    zoom += factor * 10;
    updatePreferredSize();
    int w = getPanel().getVisibleRect().width;
    int height = getPanel().getVisibleRect().height;

    // Centres the viewport on the clicked panel coordinates, clamped at 0: a click at x 800 with a
    // 600-pixel wide view puts the view at x 500.
    h -= w / 2;
    if (h < 0)
      h = 0;
    v -= height / 2;
    if (v < 0)
      v = 0;
    getScrollPane().getViewport().setViewPosition(new Point(h, v));
    getPanel().repaint();

    // notify listeners
    fireStateChanged(new ZoomEvent(this, zoom));

  }

  /**
   * Invert anti alias.
   */
  @Override
  public void toggleAntiAlias() {

    // Unlike setAntiAlias, no AntiAliasEvent is fired here.
    interpolate = !interpolate;
    getPanel().repaint();
  }

  /**
   * Add a listener for change events.
   * @param arg0 the listener
   */
  @Override
  public void addViewerListener(ChangeListener arg0) {
    // Duplicates are kept, so a listener added twice is notified twice; remove drops one
    // occurrence.
    changeListeners.add(arg0);
  }

  /**
   * Remove a listener for change events.
   * @param arg0 the listener
   */
  @Override
  public void removeViewerListener(ChangeListener arg0) {
    changeListeners.remove(arg0);
  }

  private void fireStateChanged(ChangeEvent e) {

    // Listeners run synchronously on the caller's thread, in registration order.
    for (ChangeListener listener : changeListeners)
      listener.stateChanged(e);
  }
  
  /**
   * Re-applies the image filters to the current page.
   */
  @Override
  public void applyImageFilters() {
    // Filters always start from the unfiltered page, so applying them again does not compound.
    displayImage = tint(pageImage);
    displayImage = applyBlur(displayImage);
    getPanel().repaint();
  }
  
  /**
   * All-zero gains return the page untouched; otherwise the page is copied into a new RGB image
   * and adjusted in place, leaving pageImage unchanged.
   */
  private synchronized Image tint(Image pi) {
    if (pi == null) return null;
    float[] f = parentPanel.getColorGains();
    if (f[0] == 0 && f[1] == 0 && f[2] == 0) {
      return pi;
    }
    BufferedImage image = new BufferedImage(pi.getWidth(getPanel()), pi.getHeight(getPanel()), BufferedImage.TYPE_INT_RGB);
    Graphics g2 = image.createGraphics();
    g2.drawImage(pi, 0, 0, pi.getWidth(getPanel()), pi.getHeight(getPanel()), getPanel());
    ImageFilters.adjustYiq(image, f[0], f[1], f[2]);
    return image;
  }
  
  private synchronized Image applyBlur(Image image) {
    Image newImage = image;
    // Blur applies only when enabled and the viewer's current page is not page 1.
    if (parentPanel.isBlurEnabled() && parentPanel.getCurrentPage() != 1) {
      newImage = ImageFilters.pixelate(image, 4, getPanel());
    } 
    return newImage;
  }
  
/**
 * Manages at most one popup on the canvas: a new block replaces the old popup, which appears after
 * a 200 ms delay on a timer thread.
 */
public class HitPopup {
  private JComponent popupComponent;
  Timer popupTimer;
  private TextBlock shownHit = null;
  
  /**
   * A null hit hides the popup and the same hit leaves it as is; when neither highlight nor
   * overlay is shown the call returns at once and nothing is hidden either.
   */
  public synchronized void showHit(Point point, final TextBlock hit) {
    
    if (!parentPanel.isHighlightShown() && !parentPanel.isOverlayShown()) {
      return;
    }
    
    // Cancelling the timer drops a show that has not yet started; one already queued on the event
    // thread is stopped by PopupShowTask's identity check.
    if (popupComponent != null && shownHit != hit) {

      popupTimer.cancel();
      popupComponent.setVisible(false);
      getPanel().remove(popupComponent);
      getPanel().validate();
      shownHit = null;
      popupComponent = null;
    }
    // Hovering the same block again neither rebuilds the popup nor restarts the delay.
    if (hit == null || shownHit == hit) {
      return;
    }

    Color tooltipBackground = new Color(250, 250, 130);

    // The block's text is inserted into the HTML as it stands, so it may contain markup and links.
    final JEditorPane popup = new JEditorPane("text/html", "<html><font face=\"Arial\">" + hit.getText() + "</font></html>");
    popup.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    popup.setEditable(false);
    popup.addHyperlinkListener(new HyperlinkListener() {

      public void hyperlinkUpdate(HyperlinkEvent arg0) {
        if (arg0.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
          try {
            popup.setVisible(false);
            // Spaces are encoded first because URI.create rejects them; any failure, including
            // opening the desktop browser, is only logged.
            String link = arg0.getURL().toString().replaceAll(" ", "%20");
            Desktop.getDesktop().browse(URI.create(link));
          } catch (Exception e) {
            LOG.error("",e);
          }
        }
      }
    });

    // Set before building the panel so the bare text pane is still shown if building fails.
    popupComponent = popup;

    try {
      // Zero-width outer rows and columns; column 2 holds the text and column 3 the optional
      // image.
      FormLayout layout = new FormLayout("0px, pref, pref, 0px", "0px, pref:grow, 0px");
      PanelBuilder builder = new PanelBuilder(layout, new JPanel());

      CellConstraints cc = new CellConstraints();
      builder.add(popupComponent, cc.xy(2, 2, "left, top"));

      // add the image if there is one
      if (hit.getStyle() != null && hit.getStyle().getField(WikipediaPersonVocabulary.imageUrl) != null) {

        // The image URL comes from the block's style field, with spaces encoded as in the link
        // handler.
        final Image image = RepositoryCache.loadImage(new URL(hit.getStyle().getField(WikipediaPersonVocabulary.imageUrl).replaceAll(" ", "%20")));
        final ImageIcon icon = new ImageIcon(image);
        JLabel imageLabel = new JLabel(icon);
        imageLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        imageLabel.setOpaque(true);
        imageLabel.setBackground(tooltipBackground);
        builder.add(imageLabel, cc.xy(3, 2, "left, top"));
      }

      // The combined panel replaces the text pane as the component to show.
      popupComponent = builder.getPanel();

      popupComponent.setOpaque(true);
      popupComponent.setBackground(tooltipBackground);
    } catch (Exception e) {
      LOG.error("", e);
    }

    popup.setOpaque(true);
    popup.setBackground(tooltipBackground);

    // A new timer per popup, so cancelling it affects only this popup.
    popupTimer = new Timer();
    popupTimer.schedule(new PopupShowTask(point, popupComponent), 200);
    // Recorded last, so a repeat call for this hit returns early above.
    shownHit = hit;
  }

  class PopupShowTask extends TimerTask {
    private JComponent component;
    private Point location;

    public PopupShowTask(Point location, JComponent component) {

      this.component = component;
      this.location = location;
    }

    public void run() {

      // the timer's thread: the panel is changed on the event thread
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // Compared by identity: a popup hidden or replaced during the delay is not added.
          if (component != popupComponent) {
            return; // hidden meanwhile
          }
          getPanel().add(component);
          component.setVisible(true);
          component.setSize(component.getPreferredSize());
          // The left edge is at the pointer and the popup is centred vertically on it.
          component.setLocation(location.x, location.y - component.getSize().height / 2);
          getPanel().validate();
        }
      });
    }
  }
}
}
