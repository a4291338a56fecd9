/*
 * Shows one page image in a scrollable Swing panel, with zoom, rotation, panning, annotation boxes
 * and hover tooltips. showPageImages takes the left image, or the right one when the left is null,
 * and filters it through applyColorGains and then applyBlur. It then calls fitToWindow, which
 * picks a zoom from zoomMode, and updatePreferredSize sizes the canvas. The canvas paint method,
 * the mouse handlers and the hit-testing all read the same zoom, rotation and scale fields, so
 * their coordinate formulas must change together. Zoom, anti-alias, page and chapter changes reach
 * listeners through fireChange, and the listener added in the constructor hides the tooltip on
 * every such event.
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
import java.awt.Component;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Viewer control which displays a page image using Java Swing.
 */
public class ImageViewer implements ViewerControl {

	private static final Log LOG = LogFactory.getLog(ImageViewer.class);

	/** Panel for drawing the image. */
	private JPanel canvas;
	private JScrollPane scrollPane;
	private JScrollBar verticalScrollBar;
	/**
	 * Panel-space pointer position recorded in mousePressed; mouseDragged measures the pan
	 * distance from it.
	 */
	private Point dragStart;
	
	/**
	 * fitToWindow reads this on every resize, rotation and page change; any mode other than
	 * STANDARD, FIT_WIDTH or FIT_PAGE falls to the default branch and leaves the zoom as it is.
	 */
	private ZoomMode zoomMode = ZoomMode.FIT_WIDTH;
	
	/** Draw the image crisp or smoothed. */
	private boolean smoothing = true;
	/** Current rotation in degrees. */
	private int rotation = 0;

	/** Current zoom factor in %. */
	private int zoom = 100;

	/** Id of the currently displayed page. */
	private PageId pageId;
	/** Source image of the current page. */
	private Image pageImage;
	
	/**
	 * pageImage after applyColorGains and then applyBlur; paint draws this image, and paint and
	 * hover hit-testing do nothing image-related while it is null.
	 */
	private Image scaledImage;
	
	/**
	 * Supplies the overlay, highlight, watermark and blur flags, the color gains and the status
	 * bar.
	 */
	private ImageViewerPanel owner;
	
	/** The downsample factor of the source image. */
	private float scale = Settings.getFloat("el.viewer.image.scale", 0.6f );
	
	/** Component for showing tooltips when hovering the mouse pointer over a {@link TextBlock}. */
	final HitTooltip hoverHandler = new HitTooltip();
	
	/** A component for displaying some text over the image which appears when the mouse pointer is hovered over a {@link TextBlock}. */
	@SuppressWarnings("serial")
	public class HitTooltip {

		/**
		 * Tooltip panel that is currently shown or waiting on its timer, or null when there is
		 * none.
		 */
		private JComponent tooltipComponent;

		/**
		 * A new timer is made for each tooltip and cancelled when that tooltip is replaced or
		 * hidden.
		 */
		Timer tooltipTimer;
		/**
		 * Compared by identity, so further moves inside the same block keep the existing tooltip
		 * instead of rebuilding it.
		 */
		private TextBlock shownHit = null;

		/**
		 * Passing a null hit hides the current tooltip. When neither highlights nor the overlay
		 * are shown, it returns at once and leaves any existing tooltip as it is.
		 */
		public synchronized void showHitTooltip(Point point, final TextBlock hit) {
			if (!owner.isHighlightShown() && !owner.isOverlayShown())
				return;
			// Removes the old tooltip only when a different block, or null, is requested; asking
			// again for the shown block changes nothing.
			if (tooltipComponent != null && shownHit != hit) {
				tooltipTimer.cancel();
				tooltipComponent.setVisible(false);
				getPanel().remove(tooltipComponent);
				getPanel().validate();
				shownHit = null;
				tooltipComponent = null;
			}
			if (hit != null && shownHit != hit) {
				final Color color = new Color(250, 250, 130);
				// The block text is placed inside HTML, so any markup or links it contains are
				// rendered.
				final JEditorPane editor = new JEditorPane("text/html", "<html><font face=\"Arial\">" + hit.getText() + "</font></html>");
				editor.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
				editor.setEditable(false);
				// An activated link hides the pane and opens in the desktop browser; spaces become
				// %20 because URI.create rejects unescaped spaces.
				editor.addHyperlinkListener(new HyperlinkListener() {

					@Override
					public void hyperlinkUpdate(HyperlinkEvent event) {
						if (event.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
							try {
								editor.setVisible(false);
								String urlString = event.getURL().toString();
								urlString = urlString.replaceAll(" ", "%20");
								Desktop.getDesktop().browse(URI.create(urlString));
							} catch (Exception e) {
								LOG.error("", e);
							}
						}
					}
				});
				
				tooltipComponent = editor;
				try {
					// Columns are zero-width padding, text up to 240dlu, image up to 200dlu and
					// zero-width padding, with a single 110dlu row, so text is cell 2,2 and the
					// picture is cell 3,2.
					FormLayout layout = new FormLayout("0px, min(240dlu;pref), min(200dlu;pref), 0px", "0px, 110dlu, 0px");
					PanelBuilder builder = new PanelBuilder(layout, new JPanel());
					CellConstraints cc = new CellConstraints();
					builder.add(tooltipComponent, cc.xy(2, 2, "left, top"));
					
					// The picture column is filled only when the block's style carries an imageUrl
					// field.
					if (hit.getStyle() != null && hit.getStyle().getField(WikipediaPersonVocabulary.imageUrl) != null) {
						URL imageUrl = new URL(hit.getStyle().getField(WikipediaPersonVocabulary.imageUrl).replaceAll(" ", "%20"));
						final ImageIcon imageIcon = new ImageIcon();
						// Loads the image off the calling thread, so the tooltip can appear at
						// once; the label shows an empty icon until setImage runs.
						new Thread() {
							@Override
							public void run() {
								Image image = RepositoryCache.getCachedImage(imageUrl);
								imageIcon.setImage( image );
							}
						}.start();
						JLabel label = new JLabel(imageIcon);
						label.setBorder( BorderFactory.createEmptyBorder(5, 5, 5, 5) );
						label.setOpaque(true);
						label.setBackground(color);
						
						builder.add(label, cc.xy(3, 2, "left, top"));
					}
					// From here on the whole form panel is the tooltip; if building it throws,
					// tooltipComponent stays the bare editor pane.
					tooltipComponent = builder.getPanel() ;
					tooltipComponent.setOpaque(true);
					tooltipComponent.setBackground(color);
					
				} catch (Exception e) {
					LOG.error("", e);
				}
				editor.setOpaque(true);
				editor.setBackground(color);
				
				tooltipTimer = new Timer();
				// The tooltip appears 200 ms later, and only if it has not been replaced in the
				// meantime.
				tooltipTimer.schedule(new TooltipTask(point, tooltipComponent), 200);
				shownHit = hit;
			}
		}
		
		/**
		 * Holds the component and pointer position captured when the tooltip was scheduled.
		 */
		class TooltipTask extends TimerTask {

			private JComponent component;
			private Point position;

			public TooltipTask(Point point, JComponent component) {
				this.component = component;
				this.position = point;
			}

			@Override
			public void run() {
				// the timer's thread: the panel is changed on the event thread
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// showHitTooltip sets tooltipComponent to null or to a newer panel when
						// the hit changes, and this identity check drops such stale tasks.
						if (component != tooltipComponent) {
							return; // hidden meanwhile
						}
						getPanel().add(component);
						component.setVisible(true);
						component.setSize(component.getPreferredSize());
						// The left edge sits at the pointer and the tooltip is centred vertically
						// on it.
						component.setLocation(position.x, position.y - component.getSize().height / 2);
						getPanel().validate();
					}
				});
			}
		}
	}
	
	/**
	 * Vertical offset to scroll by after the next page change, with -1 meaning none; scrollUp and
	 * pageUp set a large value, and showPageImages consumes it and resets it.
	 */
	int pendingScroll = -1;
	
	private Point zoomAnchor = new Point();
	/**
	 * zoomAt skips a call whose zoom, anchor and rotation all match the previous call; starting at
	 * -1 makes sure the first call is never skipped.
	 */
	private int lastRotation = -1;
	private List<ChangeListener> listeners = new ArrayList<ChangeListener>();

	public ImageViewer( ImageViewerPanel owner ) {
		this.owner = owner;
		canvas = new JPanel() {
			private static final long serialVersionUID = 1L;

			@Override
			@SuppressWarnings("unchecked")
			public void paint(Graphics graphics) {
				Graphics2D g2 = (Graphics2D)graphics.create();
				if (scaledImage != null) {
					// The 1 px shift makes room for the border rectangle, which is drawn at -1.
					g2.translate(1, 1);

					// Each branch translates first so that, after rotating, the image lands back
					// in positive coordinates; a 90° rotation maps (x,y) to (-y,x), so it shifts
					// right by the zoomed height. For example, an 800x1200 image at zoom 50 shifts
					// by 601 px.
					if (rotation == 90) {
						g2.translate(zoom * scaledImage.getHeight(null) / 100 + 1, 1);
						g2.rotate(Math.PI / 2);
					} else if (rotation == 180) {
						g2.translate(zoom * scaledImage.getWidth(null) / 100 + 1, zoom * scaledImage.getHeight(null) / 100 + 1);
						g2.rotate(Math.PI);
					} else if (rotation == 270) {
						g2.translate(1, zoom * scaledImage.getWidth(null) / 100 + 1);
						g2.rotate(2 * Math.PI - (Math.PI / 2));
					}

					g2.setColor(Viewer.getTheme().borderColor());
					g2.drawRect(-1, -1, zoom * scaledImage.getWidth(null) / 100 + 1, zoom * scaledImage.getHeight(null) / 100 + 1);
					
					// When smoothing is off the map stays empty, so the default interpolation
					// applies.
					Map hints = new HashMap();
					if (smoothing) {
						hints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
					} 
					g2.addRenderingHints(hints);

					// The panel is the image observer, so an image that is still loading triggers
					// a repaint when more of it arrives.
					g2.drawImage(scaledImage, 0, 0, zoom * scaledImage.getWidth(null) / 100, zoom * scaledImage.getHeight(null) / 100, getPanel());

					// Annotations are keyed first by PageId and then by a type name, giving a list
					// of TextBlocks.
					Map annotations = Viewer.getDocumentView().getViewer().annotations;
					if (pageId != null) {
						Map pageAnnotations = (Map) annotations.get(pageId);
						if (pageAnnotations != null) {
							// Hit boxes are always drawn; article boxes need the overlay flag and
							// entity boxes need the highlight flag, and later types paint over
							// earlier ones.
							for (String highlightType : new String[] { "hit", "article", "entity" }) {
								if (highlightType.equals("article") && !owner.isOverlayShown())
									continue;
								if (highlightType.equals("entity") && !owner.isHighlightShown())
									continue;
								List<TextBlock> hits = (List<TextBlock>) pageAnnotations.get(highlightType);
								if (hits != null) {
									for (TextBlock draw : hits) {
										g2.setColor(draw.getColor());
										// Block coordinates map to panel pixels as
										// zoom*coord*scale/100, and the box grows by 1 px on each
										// side; for example x=1000, width 200, scale 0.6 and zoom
										// 50 give a box starting at 299 that is 62 px wide.
										g2.fillRect((int) (zoom * draw.getX() * scale / 100)-1, (int) (zoom * draw.getY() * scale / 100)-1, (int) (zoom	* draw.getWidth() * scale / 100)+2, (int) (zoom	* draw.getHeight() * scale / 100)+2);
									}
								}
							}
							// Block annotations are drawn last, on top, whatever the overlay and
							// highlight flags say.
							List<TextBlock> blocks = (List<TextBlock>) pageAnnotations.get("block");
							if (blocks != null) {
								for (TextBlock draw : blocks) {
									g2.setColor(draw.getColor());
									g2.fillRect((int) (zoom * draw.getX() * scale / 100) - 1, (int) (zoom * draw.getY() * scale / 100) - 1,	(int) (zoom * draw.getWidth() * scale / 100) + 2, (int) (zoom * draw.getHeight() * scale / 100) + 2);
								}
							}
						}
					}

					// Tiles the text 20 columns by 40 rows at 5% alpha, in the rotated coordinate
					// space.
					if ( owner.isWatermarkEnabled() ) {
						g2.setFont(new Font("Arial", Font.BOLD, 20));
						g2.setColor(new Color(0.1f, 0.1f, 0.1f, 0.05f));
						for (int x = 0; x < 2000; x += 100) {
							for (int y = 20; y < 2000; y += 50)
								g2.drawString("PageView", x, y);
						}
					}
				}
				// Only the copy is disposed; super.paint then paints the panel's children, such as
				// the tooltip, over the image.
				g2.dispose();

				super.paint(graphics);
			}
		};
		
		canvas.setName("imageview");
		canvas.setFocusable(true);
		// With no layout manager, the tooltip is placed purely by the setSize and setLocation
		// calls in TooltipTask.
		canvas.setLayout(null);

		scrollPane = new JScrollPane();
		JScrollBar horizontalBar = new JScrollBar(SwingConstants.HORIZONTAL);
		horizontalBar.setUI(Viewer.getTheme().getScrollBarUI());
		scrollPane.setHorizontalScrollBar(horizontalBar);
		JScrollBar verticalBar = new JScrollBar(SwingConstants.VERTICAL);
		verticalBar.setUI(Viewer.getTheme().getScrollBarUI());
		scrollPane.setVerticalScrollBar(verticalBar);
		scrollPane.setViewportView(getPanel());
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		// A resize refits the zoom according to zoomMode, so the fit modes follow the window size.
		scrollPane.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				fitToWindow();
				getPanel().repaint();
			}
		});

		verticalScrollBar = getScrollPane().getVerticalScrollBar();
		verticalScrollBar.setUnitIncrement(30);
		verticalScrollBar.setBlockIncrement(200);
		getScrollPane().getHorizontalScrollBar().setUnitIncrement(30);

		getPanel().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A right click zooms out 10 points and a left click zooms in 10 points about the
				// clicked point, converted to viewport coordinates. Switching to FREE stops a
				// later refit from undoing this.
				if (e.getComponent() == getPanel() && e.getButton() == MouseEvent.BUTTON3) {
					Viewer.getDocumentView().getViewer().setZoomMode( ZoomMode.FREE );
					zoomAt(getZoom() - 10, SwingUtilities.convertPoint(getPanel(), e.getPoint(), getScrollPane().getViewport()));
				} else if (e.getComponent() == getPanel() && e.getButton() == MouseEvent.BUTTON1) {
					Viewer.getDocumentView().getViewer().setZoomMode( ZoomMode.FREE );
					zoomAt(getZoom() + 10, SwingUtilities.convertPoint(getPanel(), e.getPoint(), getScrollPane().getViewport()));
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				if (e.getComponent() == getPanel()) {
					dragStart = new Point(e.getX(), e.getY());
					getPanel().setCursor(new Cursor(Cursor.MOVE_CURSOR));
					Viewer.getDocumentView().getViewer().setZoomMode( ZoomMode.FREE );
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				getPanel().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		});

		getPanel().addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				if (e.getComponent() == getPanel()) {
					// The drag offset is limited so that the view stays within the scrollbar
					// maxima, and the new position is then clamped at zero.
					int dx = e.getX() - (int)dragStart.getX();
					int dy = e.getY() - (int)dragStart.getY();
					Point viewpos = getScrollPane().getViewport().getViewPosition();
					if (viewpos.getX() - dx + getScrollPane().getViewport().getSize().getWidth() > getScrollPane().getHorizontalScrollBar().getMaximum()) {
						dx = (int)(viewpos.x + getScrollPane().getViewport().getSize().getWidth() - getScrollPane().getHorizontalScrollBar().getMaximum());
					}
					if (viewpos.getY() - dy + getScrollPane().getViewport().getSize().getHeight() > getScrollPane().getVerticalScrollBar().getMaximum()) {
						dy = (int)(viewpos.y + getScrollPane().getViewport().getSize().getHeight() - getScrollPane().getVerticalScrollBar().getMaximum());
					}
					viewpos.setLocation(viewpos.getX()-dx, viewpos.getY()-dy);
					if (viewpos.x < 0)
						viewpos.x = 0;
					if (viewpos.y < 0)
						viewpos.y = 0;
					getScrollPane().getViewport().setViewPosition(viewpos);
					Viewer.getDocumentView().getViewer().setZoomMode( ZoomMode.FREE );
				}
			}
		});

		// Turning off built-in wheel scrolling leaves wheel handling entirely to the listener
		// below.
		getScrollPane().setWheelScrollingEnabled(false);
		getScrollPane().setBorder(BorderFactory.createEmptyBorder());
		getPanel().setAlignmentX(Component.CENTER_ALIGNMENT);
		getPanel().setOpaque(false);
		getPanel().addMouseWheelListener(new MouseAdapter() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				// Ctrl+wheel changes the zoom by 2 points per scroll unit, so 3 units down gives
				// -6. Shift scrolls 10 px per unit sideways, no modifier scrolls vertically, and
				// any other combination only hides the tooltip.
				if ((e.getModifiersEx() & MouseWheelEvent.CTRL_DOWN_MASK) == MouseWheelEvent.CTRL_DOWN_MASK) {
					Viewer.getDocumentView().getViewer().setZoomMode( ZoomMode.FREE );
					zoomAt(getZoom() - e.getUnitsToScroll() * 2, SwingUtilities.convertPoint(getPanel(), e.getPoint(), getScrollPane().getViewport()));
				} else if ((e.getModifiersEx() & MouseWheelEvent.SHIFT_DOWN_MASK) == MouseWheelEvent.SHIFT_DOWN_MASK) {
					Rectangle rect = getPanel().getVisibleRect();
					rect.translate(10 * e.getUnitsToScroll(), 0);
					getPanel().scrollRectToVisible(new Rectangle(rect));
				} else if (e.getModifiersEx() == 0) {
					Rectangle rect = getPanel().getVisibleRect();
					rect.translate(0, 10 * e.getUnitsToScroll());
					getPanel().scrollRectToVisible(new Rectangle(rect));
				}
				hoverHandler.showHitTooltip(null, null);
			}
		});

		getPanel().addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				getPanel().requestFocusInWindow();
				if (pageId == null)
					return;
				// w and h are the page image size as seen in the current rotation, and sw and sh
				// are those sizes at the current zoom. The pointer is scaled back to image pixels
				// and then un-rotated into page coordinates. For example, at rotation 0 and zoom
				// 50 on a 1000 px wide image, x=200 becomes 200*1000/500 = 400.
				if (scaledImage != null) {
					int w = 0;
					int sw = 0;
					int h = 0;
					int sh = 0;
					if (rotation == 0) {
						w = pageImage.getWidth(null);
						sw = zoom * pageImage.getWidth(null) / 100;
						h = pageImage.getHeight(null);
						sh = zoom * pageImage.getHeight(null) / 100;
					} else if (rotation == 90) {
						w = pageImage.getHeight(null);
						sw = zoom * pageImage.getHeight(null) / 100;
						h = pageImage.getWidth(null);
						sh = zoom * pageImage.getWidth(null) / 100;
					} else if (rotation == 180)  {
						w = pageImage.getWidth(null);
						sw = zoom * pageImage.getWidth(null) / 100;
						h = pageImage.getHeight(null);
						sh = zoom * pageImage.getHeight(null) / 100;
					} else if (rotation == 270) {
						w = pageImage.getHeight(null);
						sw = zoom * pageImage.getHeight(null) / 100;
						h = pageImage.getWidth(null);
						sh = zoom * pageImage.getWidth(null) / 100;
					}
					// The status bar coordinate is updated only while the pointer is inside the
					// zoomed image.
					if (e.getPoint().x <= sw && e.getPoint().y <= sh) {
						int x = e.getPoint().x * w / sw;
						int y = e.getPoint().y * h / sh;
						Point pos = null;
						if (rotation == 0)
							pos = new Point(x, y);
						else if (rotation == 90)
							pos = new Point(y, w - x);
						else if (rotation == 180)
							pos = new Point(w - x, h - y);
						else if (rotation == 270)
							pos = new Point(h - y, x);
						owner.getStatusBar().setCoordinate( pos );
					}
				}
				// Only "hit" and "entity" blocks take part in hover testing; "article" and "block"
				// annotations never raise a tooltip.
				Map annotations = Viewer.getDocumentView().getViewer().annotations.get(pageId);
				if (annotations == null) 
					return;
				
				List<TextBlock> hits = new ArrayList<TextBlock>();
				List<TextBlock> list = (List<TextBlock>) annotations.get("hit");
				if (list != null)
					hits.addAll(list);
				
				list = (List<TextBlock>) annotations.get("entity");
				if (list != null)
					hits.addAll(list);
				
				if (hits != null) {
					boolean shown = false;
					int mx = e.getPoint().x;
					int my = e.getPoint().y;
					// Undoes the translate-and-rotate from paint, including its 2 px offset, so
					// that mx and my are in unrotated zoomed coordinates; at 90°, paint puts image
					// point (x,y) at (zh+2-y, x+2).
					if (scaledImage != null && rotation != 0) {
						int zw = zoom * scaledImage.getWidth(null) / 100;
						int zh = zoom * scaledImage.getHeight(null) / 100;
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
					// Uses the same scaling formula as paint but without the 1 px margin and with
					// exclusive bounds, and the first containing block in list order wins.
					for (TextBlock hit : hits) {
						float x = zoom * hit.getX() * scale / 100;
						float y = zoom * hit.getY() * scale / 100;
						float w = zoom * hit.getWidth() * scale / 100;
						float h = zoom * hit.getHeight() * scale / 100;
						if (mx > x && my > y && mx < x+w && my < y+h) {
							hoverHandler.showHitTooltip(e.getPoint(), hit);
							shown = true;
							break;
						}
					}
					if (!shown)
						hoverHandler.showHitTooltip(null, null);
				}
			}
		});
		
		// Every event from fireChange, whether zoom, anti-alias, page or chapter, hides the
		// tooltip, because this listener runs synchronously inside fireChange.
		addViewerListener(new ChangeListener() {
			@Override
			public void stateChanged( ChangeEvent evt ) {
				hoverHandler.showHitTooltip( null, null );
			}
		});
	}

	@Override
	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	@Override
	public JPanel getPanel() {
		return canvas;
	}
	
	@Override
	public List<PageId> getPageIds() {
		// Always a one-element list, whose element is null when no page is shown.
		return Arrays.asList(pageId);
	}
	
	@Override
	public int getImageHeight() {
		// Unzoomed size with width and height swapped at 90° and 270°, plus a 4 px margin;
		// zoomToWidth and zoomToPage call it only after checking hasImage.
		if ( rotation == 0 || rotation == 180)
			return pageImage.getHeight(null) + 4;
			
		return pageImage.getWidth(null) + 4;
	}
	
	@Override
	public int getImageWidth() {
		if ( rotation == 0 || rotation == 180)
			return pageImage.getWidth(null) + 4;
		
		return pageImage.getHeight(null) + 4;
	}
		
	@Override
	public void showPageImages(PageId leftPageId, Image leftImage, PageId rightPageId,
			Image rightImage) {
		// Showing the same page id again counts as unchanged, and then the filtering, refitting
		// and scroll reset are skipped and only a repaint happens.
		boolean changed = true ;
		if ( leftImage == null ) {
			if ( pageId != null && pageId.equals( rightPageId ) )
				changed = false;
			pageId = rightPageId;
			pageImage = rightImage ;
		}
		else {
			if ( pageId != null && pageId.equals( leftPageId ) )
				changed = false;
			pageId = leftPageId;
			pageImage = leftImage;
		}
		if ( changed ) {
			// The color gains are applied to the raw page first and the pixelation runs on that
			// result.
			scaledImage = applyColorGains( pageImage );
			scaledImage = applyBlur( scaledImage );
			hoverHandler.showHitTooltip( null, null);
			fitToWindow();
			if (pageImage != null) {
				updatePreferredSize();
				owner.getStatusBar().setImageSize(new Dimension(pageImage.getWidth(null), pageImage.getHeight(null)));
				owner.getStatusBar().setCoordinate(new Point(0, 0));
			}
			// A new page starts at the top and then moves down by any pendingScroll that scrollUp
			// or pageUp left behind.
			verticalScrollBar.setValue( 0 );
			if ( pendingScroll != -1 ) {
				Rectangle rect = getPanel().getVisibleRect();
				rect.translate(0, pendingScroll);
				getPanel().scrollRectToVisible(new Rectangle(rect));
				pendingScroll  = -1;
			}
		}
		getPanel().requestFocusInWindow();
		getPanel().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		getPanel().repaint();
	}

	@Override
	public boolean hasImage() {
		return pageImage != null;
	}

	@Override
	public void clear() {
		pageId = null;
		pageImage = null;
		scaledImage = null;
		// A zero preferred size collapses the scrollable area while no page is shown.
		getPanel().setPreferredSize(new Dimension(0, 0));
		getPanel().repaint();
	}

	@Override
	public void setAntiAlias(boolean antiAlias) {
		this.smoothing = antiAlias;
		// Unlike toggleAntiAlias, this notifies the listeners, which also hides the tooltip.
		fireChange(new AntiAliasEvent(this, antiAlias));
		getPanel().repaint();
	}

	@Override
	public boolean isAntiAlias() {
		return smoothing;
	}

	@Override
	public void updatePreferredSize() {
		if (pageImage == null)
			return;
		// The zoomed size plus 2 px for the border, swapped at 90° and 270°; an 800x1200 image at
		// zoom 50 gives 402x602, or 602x402 when rotated.
		if (rotation == 0 || rotation == 180)
			getPanel().setPreferredSize(new Dimension(zoom * pageImage.getWidth(null) / 100 + 2, zoom * pageImage.getHeight(null) / 100 + 2));
		else
			getPanel().setPreferredSize(new Dimension(zoom * pageImage.getHeight(null) / 100 + 2, zoom * pageImage.getWidth(null) / 100 + 2));
		
		// Setting the size as well applies it at once rather than waiting for the next layout
		// pass.
		getPanel().setSize(getPanel().getPreferredSize());
	}

	@Override
	public void rotate(int degrees) {
		// Keeps rotation within 0 to 359 for steps of less than a full turn; paint and the mouse
		// mapping recognise only 0, 90, 180 and 270.
		this.rotation += degrees;
		if (rotation >= 360)
			rotation -= 360;
		if (rotation < 0)
			rotation += 360;
		
		// Refits because rotation swaps the image's width and height.
		fitToWindow();
		getPanel().repaint();
	}

	private boolean isZoomValid(int zoom) {
		// Zooms outside 10 to 200 are ignored by zoomAt, so a fit mode on a very small or very
		// large viewport leaves the previous zoom in place.
		return zoom >= 10 && zoom <= 200;
	}

	@Override
	public int getZoom() {
		return zoom;
	}

	/**
	 * Zooms and scrolls in the component, try to keep the specified (x/y)
	 * document point at the same position in the view.
	 * 
	 * @param zoom new zoom factor in %
	 * @param pagePoint point in the panel to keep in place
	 */
	@Override
	public void zoomAt( int zoom, Point pagePoint ) {
		if ( !isZoomValid(zoom) ) {
			return;
		}

		// Because rotation is part of the check, refitting after a rotation goes ahead even when
		// the zoom and anchor are unchanged.
		if ( this.zoom == zoom && zoomAnchor.equals( pagePoint ) && rotation == lastRotation) 
			return ;
		
		lastRotation = rotation;
		
		double oldZoom = getZoom() / 100.0 ;

		this.zoom = zoom ;
		this.zoomAnchor = pagePoint ;

		// Without a scroll pane only the zoom value and anchor are stored.
		if ( scrollPane == null )
			return ;
		
		// remember the view position before the zoom
		Point position = scrollPane.getViewport().getViewPosition();
		updatePreferredSize();
		getPanel().revalidate();
		scrollPane.revalidate();
		
		// compute new offset and set the view to the new offset which keeps
		// the document point fixpoint at the same view position
		double scale =  getZoom() / ( 100.0 * oldZoom );
		// For example, going from zoom 100 to 200 gives scale 2: a view position of (100,50)
		// becomes (200,100), and an anchor at (30,40) adds (30,40), giving (230,140). The content
		// under the anchor, at 130 before, sits at 260 after, which is still 30 px into the
		// viewport.
		position.x = (int) (position.x * scale );
		position.y = (int) (position.y * scale );
		int width = scrollPane.getViewport().getWidth();
		int height = scrollPane.getViewport().getHeight();
		
		// shift by the anchor point so that it stays in place
		position.x = (int) ( position.x + pagePoint.getX() * (scale - 1) );
		position.y = (int) ( position.y + pagePoint.getY() * (scale - 1) );
		Rectangle target =  new Rectangle( position.x, position.y, width, height );
		scrollPane.getViewport().setSize(  getPanel().getPreferredSize() );
		getPanel().scrollRectToVisible( target );
		
		// Updates the status bar before notifying listeners; the notification also hides the
		// tooltip.
		owner.getStatusBar().setZoom( getZoom() );
		fireChange(new ZoomEvent(this, zoom));
	}

	@Override
	public void setZoom(int zoom) {
		// Anchoring at the viewport's top-left corner just scales the current view position.
		zoomAt(zoom, new Point(0, 0));
	}

	/**
	 * Zooms the image to fit the width of the viewport. 
	 */
	@Override
	public void zoomToWidth() {
		if ( hasImage() ) {
			// The ratio of the image width with its margin to the viewport width less 20 px; for
			// example, a 1004 px image in a 520 px viewport gives 100/(1004/500), which truncates
			// to 49.
			int i = (int) (100D / (getImageWidth() / (scrollPane.getViewport().getWidth() - 20D)));
			setZoom(i);
		}
	}

	/**
	 * Zooms the image to fit the whole page into the viewport. 
	 */
	@Override
	public void zoomToPage() {
		if (hasImage()) {
			// Uses the larger of the two ratios so that both dimensions fit; height 1.5 and width
			// 1.2 give zoom 66.
			double heightScale = (double) getImageHeight() / (scrollPane.getViewport().getHeight() - 20D);
			double widthScale = (double) getImageWidth() / (scrollPane.getViewport().getWidth() - 20D);
			int i = (int) (100D / (heightScale > widthScale ? heightScale : widthScale));
			setZoom(i);
		}
	}

	@Override
	public void fitToWindow() {
		switch (zoomMode) {
		case STANDARD:
			setZoom(100);
			break;
		case FIT_WIDTH:
			zoomToWidth();
			break;
		case FIT_PAGE:
			zoomToPage();
			break;
		default:
			break;
		}
		// The status bar gets the rotation and zoom only while an image is shown.
		if (pageImage != null) {
			owner.getStatusBar().setRotation( rotation );
			owner.getStatusBar().setZoom( getZoom() );
		}
	}

	@Override
	public void setZoomMode(ZoomMode zoomMode) {
		// Refits at once, so choosing a fit mode takes effect immediately.
		this.zoomMode = zoomMode;
		fitToWindow();
	}

	@Override
	public ZoomMode getZoomMode() {
		return zoomMode;
	}
	
	@Override
	public void scrollLeft() {
		// Scrolls the view 30 px to the left.
		Rectangle rect = getPanel().getVisibleRect();
		rect.translate(-30, 0);
		getPanel().scrollRectToVisible(new Rectangle(rect));
	}

	@Override
	public void scrollRight() {
		Rectangle rect = getPanel().getVisibleRect();
		rect.translate(30, 0);
		getPanel().scrollRectToVisible(new Rectangle(rect));
	}

	@Override
	public void scrollDown() {
		pendingScroll = -1;
		// At the bottom of the page it asks for the next page instead of scrolling; the visible
		// bottom is compared with the vertical scrollbar maximum.
		if (getPanel().getVisibleRect().y + getPanel().getVisibleRect().height >= getScrollPane().getVerticalScrollBar().getMaximum()) {
			fireChange( new PageScrollEvent(this, 1) );
		} else {
			Rectangle rect = getPanel().getVisibleRect();
			rect.translate(0, 30);
			getPanel().scrollRectToVisible(new Rectangle(rect));
		}
	}

	@Override
	public void scrollUp() {
		pendingScroll = -1;
		// At the top of the page it asks for the previous page instead of scrolling.
		if (getScrollPane().getVerticalScrollBar().getValue() == 0) {
			fireChange( new PageScrollEvent(this, -1) );
			// scroll to the end of the previous page once it is shown
			pendingScroll = 100000;
		} else {
			Rectangle rect = getPanel().getVisibleRect();
			rect.translate(0, -30);
			getPanel().scrollRectToVisible(new Rectangle(rect));
		}
	}

	@Override
	public void pageUp() {
		if (getScrollPane().getVerticalScrollBar().getValue() == 0) {
			fireChange( new PageScrollEvent(this, -1) );
			// scroll to the end of the previous page once it is shown
			pendingScroll = 100000;
		} else {
			Rectangle rect = getPanel().getVisibleRect();
			// Moves by 90% of the visible height, so a strip of the previous view stays visible.
			rect.translate(0, (int) -(rect.getHeight()*0.9D));
			getPanel().scrollRectToVisible(new Rectangle(rect));
		}
	}

	@Override
	public void pageDown() {
		// At the bottom of the page it requests the next page instead of moving down.
		if (getPanel().getVisibleRect().y + getPanel().getVisibleRect().height >= getScrollPane().getVerticalScrollBar().getMaximum()) {
			fireChange( new PageScrollEvent(this, 1) );
		} else {
			Rectangle rect = getPanel().getVisibleRect();
			rect.translate(0, (int) (rect.getHeight()*0.9D));
			getPanel().scrollRectToVisible(new Rectangle(rect));
		}
	}

	@Override
	public void nextChapter() {
		// Chapter navigation is left entirely to the listeners.
		fireChange( new ChapterScrollEvent(this, 1) );
	}

	@Override
	public void previousChapter() {
		fireChange( new ChapterScrollEvent(this, -1) );
	}

	@Override
	public void toggleAntiAlias() {
		// Flips smoothing without notifying listeners, unlike setAntiAlias.
		smoothing = !smoothing;
		getPanel().repaint();
	}
	
	@Override
	public void addViewerListener( ChangeListener l ) {
		listeners.add( l );
	} 
	
	@Override
	public void removeViewerListener( ChangeListener l ) {
		listeners.remove( l );
	}

	/**
	 * Listeners run synchronously, in the order they were added.
	 */
	private void fireChange( ChangeEvent evt ) {
		for ( ChangeListener l : listeners )
			l.stateChanged( evt );
	}
	
	/**
	 * Rebuild the displayed image with current color gain filter settings
	 */
	@Override
	public void applyImageFilters() {
		// Rebuilds from the unfiltered pageImage, so the filters never build on an earlier
		// filtered result.
		scaledImage = applyColorGains( pageImage );
		scaledImage = applyBlur( scaledImage );
		getPanel().repaint();
	}
	
	/**
	 * When all three gains are zero the source is returned as it is. Otherwise it is copied into
	 * an RGB buffer, which drops any alpha, and ImageFilters.adjustYiq applies the three gains to
	 * the copy.
	 */
	private synchronized Image applyColorGains( Image source ) {
		if ( source == null )
			return null ;
		float[] colorGains = owner.getColorGains();
		if ( colorGains[0] == 0 && colorGains[1] == 0 && colorGains[2] == 0 ) 
			return source ;
		BufferedImage newImage = new BufferedImage(source.getWidth(getPanel()), source.getHeight(getPanel()), BufferedImage.TYPE_INT_RGB);
		newImage.createGraphics().drawImage(source, 0, 0, source.getWidth(getPanel()), source.getHeight(getPanel()), getPanel() );
		ImageFilters.adjustYiq( newImage, colorGains[ 0 ], colorGains[ 1 ], colorGains[ 2 ] );
		return newImage ;
	}
	
	private synchronized Image applyBlur( Image source ) {
		// Passes 4 to ImageFilters.pixelate when blur is enabled, except while the owner reports
		// page 1 as current.
		if ( owner.isBlurEnabled() && owner.getCurrentPage() != 1 ) 
			return ImageFilters.pixelate(source, 4, getPanel());
		else 
			return source;
	}

}
