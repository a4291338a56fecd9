/*
 * Shows one or two page images side by side on a custom-painted Swing panel inside a scroll pane,
 * with zoom, rotation, panning and colored annotation boxes drawn over each page. Images arrive
 * through showPageImages, which keeps filtered copies (color gains, then pixelation) that paint
 * draws at the current zoom and rotation. Paint, updatePreferredSize and the two mouse-move hit
 * tests share the zoom, rotation and m_scale fields, so all of them must scale coordinates the
 * same way. Mouse, wheel and scroll actions pan, zoom or scroll, and zoom changes and page-edge
 * scrolls notify the registered change listeners. Hovering an annotation box shows a delayed HTML
 * tooltip through the inner HitTooltip.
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
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PageViewPanel implements ViewerControl {
	private static final Log LOG = LogFactory.getLog(PageViewPanel.class);

	private JPanel canvas;
	private JScrollPane scrollPane;
	private JScrollBar verticalScrollBar;

	/**
	 * Panel point where the last mouse press happened; each drag event measures its offset from
	 * here.
	 */
	private Point dragStart;
	
	/**
	 * Chooses how fitToWindow picks a zoom; FREE, which every mouse zoom or pan sets, falls into
	 * the default branch and leaves the zoom as it is.
	 */
	private ZoomMode fitMode = ZoomMode.FIT_WIDTH;
	private boolean interpolation = true;
	/**
	 * Kept in 0..359 by rotate; paint transforms only for 90, 180 and 270, and the size methods
	 * treat every value other than 0 and 180 as a sideways page.
	 */
	private int rotation = 0;

	/**
	 * Zoom in percent, where 100 draws images at their pixel size; zoomAt and zoomAround refuse
	 * values outside 10..200.
	 */
	private int zoom = 100;
	private PageId leftPageId;
	/**
	 * Unfiltered image; layout sizes are always taken from it, while paint draws the filtered copy
	 * in leftScaledImage stretched to that size.
	 */
	private Image leftImage;
	private Image leftScaledImage;
	private PageId rightPageId;
	private Image rightImage;
	private Image rightScaledImage;

	private ImageViewerPanel parentPanel;

	/**
	 * Factor from annotation block coordinates to image pixels, read from settings with 0.6 as
	 * default. For example, a block at x=100 at zoom 100 lands at 100*100*0.6/100 = 60 pixels.
	 */
	private float m_scale = Settings.getFloat("el.viewer.image.scale", 0.6f);

	/**
	 * Shared by both mouse-move listeners and the tooltip-hiding change listener.
	 */
	final HitTooltip hitTooltip = new HitTooltip();
	/**
	 * -1 means nothing is pending; scrollUp and pageUp set it to 100000 so that the next
	 * showPageImages scrolls that far down after its reset to the top, which puts the view at the
	 * bottom of the newly shown page.
	 */
	int pendingScrollOffset = -1;
	/**
	 * Together with previousRotation, remembers the last zoomAt call so that an identical repeat
	 * is skipped; previousRotation starts at -1, so the first call is never skipped.
	 */
	private Point zoomAnchor = new Point();
	private int previousRotation = -1;

	/**
	 * Notified in registration order by fireStateChanged; the constructor registers one listener
	 * here itself.
	 */
	private List<ChangeListener> changeListeners = new ArrayList<ChangeListener>();

	public PageViewPanel(final ImageViewerPanel parentPanel) {
		this.parentPanel = parentPanel;
		
		canvas = new JPanel() {
			private static final long serialVersionUID = 1L;

			@Override
			public void paint(Graphics g) {
				// Works on a copy so that translate, rotate and hints do not leak into the
				// graphics that super.paint uses; the copy is disposed at the end.
				Graphics2D g2 = (Graphics2D) g.create();

				int leftWidth = 0;
				int leftHeight = 0;
				int rightWidth = 0;
				int rightHeight = 0;

				// A missing page takes the size of the other one, so a single page still leaves an
				// empty slot of equal size beside it. For example, with only a left 800x1000 image
				// at zoom 50, both slots are 400x500.
				if (leftImage != null) {
					leftWidth = zoom * leftImage.getWidth(null) / 100;
					leftHeight = zoom * leftImage.getHeight(null) / 100;
				} else if (rightImage != null) {
					leftWidth = zoom * rightImage.getWidth(null) / 100;
					leftHeight = zoom * rightImage.getHeight(null) / 100;
				}

				if (rightImage != null) {
					rightWidth = zoom * rightImage.getWidth(null) / 100;
					rightHeight = zoom * rightImage.getHeight(null) / 100;
				} else if (leftImage != null) {
					rightWidth = zoom * leftImage.getWidth(null) / 100;
					rightHeight = zoom * leftImage.getHeight(null) / 100;
				}

				// The one-pixel shift keeps the borders, drawn at -1, inside the canvas.
				g2.translate(1, 1);

				// Each rotation is preceded by a translate that moves the rotated content back
				// into the positive quadrant. A quarter turn maps (x, y) to (-y, x), so 90 shifts
				// right by the tallest page, 180 shifts by the full width and height, and 270
				// shifts down by the total width.
				if (rotation == 90) {
					g2.translate(Math.max(leftHeight, rightHeight) + 1, 1);
					g2.rotate(Math.PI / 2);
				} else if (rotation == 180) {
					g2.translate(leftWidth + rightWidth + 1, Math.max(leftHeight, rightHeight) + 1);
					g2.rotate(Math.PI);
				} else if (rotation == 270) {
					g2.translate(1, leftWidth + rightWidth + 1);
					g2.rotate(Math.PI * 1.5);
				}

				// When interpolation is off, the map stays empty and the default interpolation
				// remains in force.
				Map<RenderingHints.Key, Object> hints = new HashMap<RenderingHints.Key, Object>();
				if (interpolation) {
					hints.put(
							RenderingHints.KEY_INTERPOLATION,
							RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				}
				g2.addRenderingHints(hints);

				if (leftScaledImage != null) {
					// Drawn into the box derived from the raw image, so a filtered copy of another
					// pixel size still fills the same slot.
					g2.drawImage(leftScaledImage, 0, 0, leftWidth, leftHeight, getPanel());

					@SuppressWarnings("unchecked")
					Map<PageId, Map<String, List<TextBlock>>> annotations = Viewer
							.getDocumentView().getViewer().annotations;
					if (leftPageId != null) {

						Map<String, List<TextBlock>> pageAnnotations = annotations.get(leftPageId);
						if (pageAnnotations != null) {
							// Hits paint first, then article overlays (only when overlays are
							// shown), then entity highlights (only when highlights are shown);
							// later types paint over earlier ones.
							for (String type : new String[] {"hit", "article", "entity"}) {
								if (type.equals("article") && !parentPanel.isOverlayShown()) {
									continue;
								}
								if (type.equals("entity") && !parentPanel.isHighlightShown()) {
									continue;
								}
								List<TextBlock> blocks = pageAnnotations.get(type);
								if (blocks != null) {
									for (TextBlock block : blocks) {
										g2.setColor(block.getColor());
										// Scaled by zoom and m_scale, then grown by one pixel on
										// every side. For example, at zoom 100, a block with x=200
										// and width 50 becomes x=119 and width 32.
										g2.fillRect(
												(int) (zoom  * block.getX() * m_scale / 100) - 1,
												(int) (zoom  * block.getY() * m_scale / 100) - 1,
												(int) (zoom  * block.getWidth() * m_scale / 100) + 2,
												(int) (zoom  * block.getHeight() * m_scale / 100) + 2);
									}
								}
							}

							// Block boxes are drawn last and regardless of the overlay and
							// highlight toggles.
							List<TextBlock> blocks = pageAnnotations.get("block");
							if (blocks != null) {
								for (TextBlock block : blocks) {
									g2.setColor(block.getColor());
									g2.fillRect(
											(int) (zoom  * block.getX() * m_scale / 100) - 1,
											(int) (zoom  * block.getY() * m_scale / 100) - 1,
											(int) (zoom  * block.getWidth() * m_scale / 100) + 2,
											(int) (zoom  * block.getHeight() * m_scale / 100) + 2);
								}
							}
						}
					}
				}

				// Watermark Rendering
				if ( parentPanel.isWatermarkEnabled() ) {
					// A grid of faint strings, alpha 0.05, every 100 px across and 50 px down up
					// to 2000, in the already translated and rotated coordinates.
					Font font = new Font("Arial", Font.BOLD, 20);
					g2.setFont(font);
					g2.setColor(new Color(0.1f, 0.1f, 0.1f, 0.05f));
					for (int i = 0; i < 2000; i+=100) {
						for (int j = 20; j < 2000; j+=50) {
							g2.drawString("MyBib eL", i, j);
						}
					}
				}


				// Page borders
				g2.setColor(Viewer.getTheme().borderColor());
				// The right frame starts at leftWidth+3, leaving the gap into which the right page
				// is drawn at leftWidth+4.
				g2.drawRect(-1, -1, leftWidth + 1, Math.max(leftHeight, rightHeight) + 1);
				g2.drawRect(leftWidth + 3, -1, rightWidth + 1, Math.max(leftHeight, rightHeight) + 1);

				if (rightScaledImage != null) {
					// Moves the origin to the right slot, so the right page's annotations below
					// use the same formula as the left page's.
					g2.translate(leftWidth + 4, 0);
					g2.drawImage(rightScaledImage, 0, 0, rightWidth, rightHeight, getPanel());

					@SuppressWarnings("unchecked")
					Map<PageId, Map<String, List<TextBlock>>> annotations = Viewer
							.getDocumentView().getViewer().annotations;
					if (rightPageId != null) {
						Map<String, List<TextBlock>> pageAnnotations = annotations.get(rightPageId);
						if (pageAnnotations != null) {
							for (String type : new String[] {"hit", "article", "entity"}) {
								if (type.equals("article") && !parentPanel.isOverlayShown()) {
									continue;
								}
								if (type.equals("entity") && !parentPanel.isHighlightShown()) {
									continue;
								}
								List<TextBlock> blocks = pageAnnotations.get(type);
								if (blocks != null) {
									for (TextBlock block : blocks) {
										g2.setColor(block.getColor());
										g2.fillRect(
												(int) (zoom  * block.getX() * m_scale / 100) - 1,
												(int) (zoom  * block.getY() * m_scale / 100) - 1,
												(int) (zoom  * block.getWidth() * m_scale / 100) + 2,
												(int) (zoom  * block.getHeight() * m_scale / 100) + 2);
									}
								}
								
							}
							
							List<TextBlock> blocks = pageAnnotations.get("block");
							if (blocks != null) {
								for (TextBlock block : blocks) {
									g2.setColor(block.getColor());
									g2.fillRect(
											(int) (zoom  * block.getX() * m_scale / 100) - 1,
											(int) (zoom  * block.getY() * m_scale / 100) - 1,
											(int) (zoom  * block.getWidth() * m_scale / 100) + 2,
											(int) (zoom  * block.getHeight() * m_scale / 100) + 2);
								}
							}

						}
					}
				}
				g2.dispose();

				// Painted after the images, so the children, such as an added tooltip, appear on
				// top.
				super.paint(g);
			}

		};

		canvas.setName("imageview");
		canvas.setFocusable(true);
		// With no layout manager, tooltip components added later are placed only by their own
		// setSize and setLocation.
		canvas.setLayout(null);

		this.scrollPane = new JScrollPane();
		JScrollBar horizontalScrollBar = new JScrollBar(JScrollBar.HORIZONTAL);
		horizontalScrollBar.setUI(Viewer.getTheme().getScrollBarUI());
		scrollPane.setHorizontalScrollBar(horizontalScrollBar);

		JScrollBar verticalBar = new JScrollBar(JScrollBar.VERTICAL);
		verticalBar.setUI(Viewer.getTheme().getScrollBarUI());
		scrollPane.setVerticalScrollBar(verticalBar);
		scrollPane.setViewportView(getPanel());
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);

		// Each resize refits the zoom according to fitMode.
		scrollPane.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent evt) {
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
				// The right button zooms out and the left button zooms in by 10 percent around the
				// click; zoomAround takes y before x.
				if (e.getComponent() == getPanel() && e.getButton() == MouseEvent.BUTTON3) {
					Viewer.getDocumentView().getViewer().setZoomMode(ZoomMode.FREE);
					int x = e.getX();
					int y = e.getY();
					zoomAround(y, x, -1);
				} else if (e.getComponent() == getPanel() && e.getButton() == MouseEvent.BUTTON1) {
					Viewer.getDocumentView().getViewer().setZoomMode(ZoomMode.FREE);
					int x = e.getX();
					int y = e.getY();
					zoomAround(y, x, 1);
				}
			}

			@Override
			public void mousePressed(MouseEvent evt) {
				if (evt.getComponent() == getPanel()) {
					// Records the press point for mouseDragged and switches the viewer to free
					// zoom.
					dragStart = new Point(evt.getX(), evt.getY());
					getPanel().setCursor(new Cursor(Cursor.MOVE_CURSOR));
					Viewer.getDocumentView().getViewer().setZoomMode(ZoomMode.FREE);
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				getPanel().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		});
		getPanel().addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent evt) {
				if (evt.getComponent() == getPanel()) {
					// The view moves against the mouse delta. For example, dragging 20 px to the
					// right lowers the view x by 20.
					int dx = evt.getX() - (int) dragStart.getX();
					int dy = evt.getY() - (int) dragStart.getY();
					Point p = getScrollPane().getViewport().getViewPosition();
					p.setLocation(p.getX() - dx, p.getY() - dy);
					getScrollPane().getViewport().setViewPosition(p);
					Viewer.getDocumentView().getViewer().setZoomMode(ZoomMode.FREE);
				}
			}
		});

		// Built-in wheel scrolling is off, so only the listener below reacts to the wheel: with
		// CTRL it zooms, with SHIFT it scrolls horizontally, with no modifier it scrolls
		// vertically, and any other modifier combination is ignored.
		getScrollPane().setWheelScrollingEnabled(false);
		getScrollPane().setBorder(BorderFactory.createEmptyBorder());
		getPanel().setAlignmentX(Component.CENTER_ALIGNMENT);
		getPanel().setOpaque(false);
		getPanel().addMouseWheelListener(new MouseAdapter() {

			@Override
			public void mouseWheelMoved(final MouseWheelEvent e) {
				if ((e.getModifiersEx() & MouseWheelEvent.CTRL_DOWN_MASK) == MouseWheelEvent.CTRL_DOWN_MASK) {
					// Mouse Wheel + CTRL
					Viewer.getDocumentView().getViewer().setZoomMode(ZoomMode.FREE);
					// Two percent per wheel unit. For example, 3 units down at zoom 100 call
					// zoomAt(94); the point is converted to viewport coordinates because zoomAt
					// adds it to the view position.
					zoomAt(getZoom() - e.getUnitsToScroll() * 2, SwingUtilities.convertPoint(getPanel(), e.getPoint(), getScrollPane().getViewport()));
				} else if ((e.getModifiersEx() & MouseWheelEvent.SHIFT_DOWN_MASK) == MouseWheelEvent.SHIFT_DOWN_MASK) {
					// Mouse Wheel + SHIFT
					Rectangle rv = getPanel().getVisibleRect();
					// Ten pixels per wheel unit, clamped by scrollRectToVisible to the panel's
					// extent.
					rv.translate(10 * e.getUnitsToScroll(), 0);
					getPanel().scrollRectToVisible(new Rectangle(rv));
				} else if (e.getModifiersEx() == 0) {
					// Mouse Wheel
					Rectangle rv = getPanel().getVisibleRect();
					rv.translate(0, 10 * e.getUnitsToScroll());
					getPanel().scrollRectToVisible(new Rectangle(rv));
				}
			}
		});

		getPanel().addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent evt) {
				// Gives the canvas keyboard focus whenever the mouse moves over it.
				getPanel().requestFocusInWindow();

				if (leftPageId == null) {
					return;
				}
				// The hit test reads the navigation's block boxes rather than the annotation map
				// used by paint; only hit and entity boxes are tested, with strict containment in
				// zoomed coordinates, and the first match wins.
				Map<PageId, Map<String, List<TextBlock>>> blockBoxes = Viewer.getDocumentView().getNavigation()
						.getBlockBoxes(Arrays.asList(leftPageId));
				Map<String, List<TextBlock>> pageBoxes = blockBoxes.get(leftPageId);

				if (pageBoxes != null) {
					List<TextBlock> annoBoxes = new ArrayList<TextBlock>();
					List<TextBlock> hits = pageBoxes.get("hit");
					if (hits != null) {
						annoBoxes.addAll(hits);
					}
					List<TextBlock> entities = pageBoxes.get("entity");
					if (entities != null) {
						annoBoxes.addAll(entities);
					}
					if (annoBoxes ==  null) {
						return;
					}
					boolean found = false;
					for (TextBlock box : annoBoxes) {
						float x = zoom * box.getX() * m_scale / 100;
						float y = zoom * box.getY() * m_scale / 100;
						float w = zoom * box.getWidth() * m_scale / 100;
						float h = zoom * box.getHeight() * m_scale / 100;
						if (evt.getPoint().x > x && evt.getPoint().y > y && evt.getPoint().x < x + w
								&& evt.getPoint().y < y + h) {
							hitTooltip.show(evt.getPoint(), box);
							found = true;
							break;
						}
					}
					// the tooltip of a box of the other page is left to that page's listener
					if (!found && annoBoxes.stream().anyMatch(box -> box == hitTooltip.currentBlock)) {
						hitTooltip.show(null, null);
					}
				}
			}
		});

		getPanel().addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent evt) {
				if (rightPageId == null) {
					return;
				}
				// Same test for the right page, with the box shifted by the left slot width.
				Map<PageId, Map<String, List<TextBlock>>> blockBoxes = Viewer.getDocumentView().getNavigation()
						.getBlockBoxes(Arrays.asList(rightPageId));
				Map<String, List<TextBlock>> pageBoxes = blockBoxes.get(rightPageId);

				if (pageBoxes != null) {
					List<TextBlock> annoBoxes = new ArrayList<TextBlock>();

					List<TextBlock> hits = pageBoxes.get("hit");
					if (hits != null) {
						annoBoxes.addAll(hits);
					}
					List<TextBlock> entities = pageBoxes.get("entity");
					if (entities != null) {
						annoBoxes.addAll(entities);
					}
					if (annoBoxes ==  null) {
						return;
					}
					// Matches paint's translate to leftWidth+4, and it uses the right image's
					// width when the left image is missing, just as paint does.
					int offset = 0;
					if (leftImage != null) {
						offset = zoom * leftImage.getWidth(null) / 100 + 2 + 2;
					} else if (rightImage != null) {
						offset = zoom * rightImage.getWidth(null) / 100 + 2 + 2;
					}
					boolean found = false;
					for (TextBlock box : annoBoxes) {

						float x = offset + zoom  * box.getX() * m_scale / 100;
						float y = zoom  * box.getY() * m_scale / 100;
						float w = zoom  * box.getWidth() * m_scale / 100;
						float h = zoom  * box.getHeight() * m_scale / 100;
						if (evt.getPoint().x > x && evt.getPoint().y > y && evt.getPoint().x < x + w
								&& evt.getPoint().y < y + h) {
							hitTooltip.show(evt.getPoint(), box);
							found = true;
							break;
						}
					}
					// the tooltip of a box of the other page is left to that page's listener
					if (!found && annoBoxes.stream().anyMatch(box -> box == hitTooltip.currentBlock)) {
						hitTooltip.show(null, null);
					}
				}
			}
		});

		// Any state change, such as a zoom, an anti-alias switch or a page scroll, hides the
		// tooltip.
		addViewerListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				hitTooltip.show(null, null);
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
		// Always two entries, each of which may be null.
		return Arrays.asList(leftPageId, rightPageId);
	}

	@Override
	public int getImageHeight() {
		// Unscaled height of the layout at zoom 100. Sideways, the widths are added and a lone
		// page counts twice; for example, a single 800x1000 page at rotation 90 gives 1600.
		if (rotation != 0 && rotation != 180) {
			if (leftImage != null && rightImage == null) {
				return leftImage.getWidth(null) * 2;
			} else if (leftImage != null && rightImage != null) {
				return leftImage.getWidth(null) + rightImage.getWidth(null);
			} else if (leftImage == null && rightImage != null) {
				return rightImage.getWidth(null) * 2;
			} else {
				return 0;
			}
		} else {
			if (leftImage != null && rightImage == null) {
				return leftImage.getHeight(null);
			} else if (leftImage != null && rightImage != null) {
				return Math.max(leftImage.getHeight(null), rightImage.getHeight(null));
			} else if (leftImage == null && rightImage != null) {
				return rightImage.getHeight(null);
			} else {
				return 0;
			}
		}
	}

	@Override
	public int getImageWidth() {
		if (rotation != 0 && rotation != 180) {
			if (leftImage != null && rightImage == null) {
				return leftImage.getHeight(null) * 2;
			} else if (leftImage != null && rightImage != null) {
				return Math.max(leftImage.getHeight(null), rightImage.getHeight(null));
			} else if (leftImage == null && rightImage != null) {
				return rightImage.getHeight(null);
			} else {
				return 0;
			}
		} else {
			// Upright, the two widths are added and a lone page counts twice, as in paint; for
			// example, two 800-pixel pages give 1600.
			if (leftImage != null && rightImage == null) {
				return leftImage.getWidth(null) * 2;
			} else if (leftImage != null && rightImage != null) {
				return leftImage.getWidth(null) + rightImage.getWidth(null);
			} else if (leftImage == null && rightImage != null) {
				return rightImage.getWidth(null) * 2;
			} else {
				return 0;
			}
		}
	}

	@Override
	public void showPageImages(PageId leftPageId, Image leftImage, PageId rightPageId,
			Image rightImage) {

		// A side counts as changed when it had no id before or its id differs, and only a changed
		// side has its filtered copy rebuilt; the same id with a new image keeps the old copy.
		boolean leftPageModified = true;
		if (this.leftPageId != null) {
			leftPageModified = !this.leftPageId.equals(leftPageId);
		}
		this.leftPageId = leftPageId;
		this.leftImage = leftImage;

		boolean rightPageModified = true;
		if (this.rightPageId != null) {
			rightPageModified = !this.rightPageId.equals(rightPageId);
		}
		this.rightPageId = rightPageId;
		this.rightImage = rightImage;

		if (leftPageModified) {
			leftScaledImage = applyColorGains(leftImage);
			leftScaledImage = applyBlur(leftScaledImage);
		}
		if (rightPageModified) {
			rightScaledImage = applyColorGains(rightImage);
			rightScaledImage = applyBlur(rightScaledImage);
		}
		fitToWindow();
		if (leftImage != null || rightImage != null) {
			updatePreferredSize();
		}
		// Jumps to the top, then applies and clears any offset set by scrollUp or pageUp.
		verticalScrollBar.setValue(0);
		if (pendingScrollOffset != -1) {
			Rectangle rv = getPanel().getVisibleRect();
			rv.translate(0, pendingScrollOffset);
			getPanel().scrollRectToVisible(new Rectangle(rv));
			pendingScrollOffset = -1;
		}
		getPanel().requestFocusInWindow();
		getPanel().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		getPanel().repaint();
	}

	@Override
	public boolean hasImage() {
		return leftImage != null || rightImage != null;
	}

	@Override
	public void clear() {
		this.leftPageId = null;
		this.leftImage = null;
		this.leftScaledImage = null;
		this.rightPageId = null;
		this.rightImage = null;
		this.rightScaledImage = null;
		// A zero preferred size leaves the scroll pane with nothing to scroll.
		getPanel().setPreferredSize(new Dimension(0, 0));
		getPanel().repaint();
	}

	@Override
	public void setAntiAlias(boolean selected) {
		interpolation = selected;
		// Listeners receive the new flag value.
		fireStateChanged(new ViewerControl.AntiAliasEvent(this, interpolation));
		getPanel().repaint();
	}

	@Override
	public boolean isAntiAlias() {
		return interpolation;
	}

	@Override
	public void updatePreferredSize() {
		// Same slot rule as paint: a missing page borrows the other page's size.
		if (leftImage == null && rightImage == null) {
			return;
		}
		// a single page takes the room of two, as paint lays it out
		Image leftImage = this.leftImage != null ? this.leftImage : rightImage;
		Image rightImage = this.rightImage != null ? this.rightImage : leftImage;
		if (rotation == 0 || rotation == 180) {
			// For example, two 800x1000 pages at zoom 50 give 1600*50/100+2 = 802 by 1000*50/100+2
			// = 502; sideways, the two axes swap.
			getPanel().setPreferredSize(
					new Dimension(zoom * (leftImage.getWidth(null) + rightImage.getWidth(null))
							/ 100 + 2, zoom
							* Math.max(leftImage.getHeight(null), rightImage.getHeight(null)) / 100
							+ 2));
		} else {
			getPanel().setPreferredSize(
					new Dimension(zoom * Math.max(leftImage.getHeight(null), rightImage.getHeight(null))
							/ 100 + 2, zoom * (leftImage.getWidth(null) + rightImage.getWidth(null))
							/ 100 + 2));
		}
		// Sets the size at once, without waiting for layout, so that zoomAt and zoomAround see the
		// new extent immediately.
		getPanel().setSize(getPanel().getPreferredSize());
	}

	@Override
	public void rotate(int degrees) {
		// Wraps a single step into range; for example, rotate(-90) from 0 gives 270.
		rotation += degrees;
		if (rotation >= 360) {
			rotation -= 360;
		}
		if (rotation < 0) {
			rotation += 360;
		}
		fitToWindow();
		getPanel().repaint();
	}

	private boolean isZoomValid(int zoom) {
		// Both bounds are allowed.
		return !(zoom < 10 || zoom > 200);
	}

	@Override
	public int getZoom() {
		return zoom;
	}

	@Override
	public void zoomAt(int zoom, Point anchor) {
		// Rotation is part of the check, so a rotate followed by a refit at the same zoom and
		// anchor still lays out again.
		if (!isZoomValid(zoom) || (this.zoom == zoom && zoomAnchor.equals(anchor)
				&& this.rotation == previousRotation)) {
			return;
		}
		previousRotation = rotation;
		double previous = getZoom() / 100.0;
		this.zoom = zoom;
		this.zoomAnchor = anchor;

		if (scrollPane == null) {
			return;
		}

		Point location = scrollPane.getViewport().getViewPosition();

		updatePreferredSize();
		getPanel().revalidate();
		scrollPane.revalidate();

		// Keeps the content point under the anchor still. For example, with the view at x=100, the
		// anchor at x=50 and zoom going from 100 to 150, the factor is 1.5 and the new x is
		// 150+25=175; the point once at 150 now sits at 225, still 50 from the view edge.
		double factor = getZoom() / (previous * 100);
		location.x *= factor;
		location.y *= factor;

		int w = scrollPane.getViewport().getWidth();
		int h = scrollPane.getViewport().getHeight();

		location.x = (int) (location.x + anchor.getX() * (factor - 1));
		location.y = (int) (location.y + anchor.getY() * (factor - 1));

		Rectangle rv = new Rectangle(location.x, location.y, w, h);
		scrollPane.getViewport().setSize(getPanel().getPreferredSize());
		getPanel().scrollRectToVisible(rv);

		fireStateChanged(new ViewerControl.ZoomEvent(this, zoom));
	}

	@Override
	public void setZoom(int zoom) {
		zoomAt(zoom, new Point(0, 0));
	}

	@Override
	public void zoomToWidth() {
		if (hasImage()) {
			// Leaves a 20-pixel margin. For example, an image width of 1600 in an 820-pixel
			// viewport gives 100/(1600/800) = 50; results outside 10..200 are refused by zoomAt
			// and the zoom stays unchanged.
			double percentWidth = 100 / ((double) getImageWidth() / (-20 + scrollPane
					.getViewport().getWidth()));
			setZoom((int) percentWidth);
		}
	}

	@Override
	public void zoomToPage() {
		if (hasImage()) {
			// The larger ratio is the tighter dimension. For example, 1600x1000 in an 820x620
			// viewport gives ratios 2 and 1.67, so the zoom is 50.
			double percentHeight = getImageHeight() / (double) (-20 + scrollPane.getViewport().getHeight());
			double percentWidth = getImageWidth() / (double) (-20 + scrollPane.getViewport().getWidth());
			setZoom((int) (100.0 / (percentHeight > percentWidth ? percentHeight : percentWidth)));
		}
	}

	@Override
	public void fitToWindow() {
		// FREE and any other mode leave the zoom unchanged.
		switch (fitMode) {
		case STANDARD:
			setZoom(100); // 100%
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
	}

	@Override
	public void setZoomMode(ZoomMode mode) {
		this.fitMode = mode;
		fitToWindow();
	}

	@Override
	public ZoomMode getZoomMode() {
		return this.fitMode;
	}

	@Override
	public void scrollLeft() {
		Rectangle rv = getPanel().getVisibleRect();
		rv.translate(-30, 0);
		getPanel().scrollRectToVisible(new Rectangle(rv));
	}

	@Override
	public void scrollRight() {
		Rectangle rv = getPanel().getVisibleRect();
		rv.translate(30, 0);
		getPanel().scrollRectToVisible(new Rectangle(rv));
	}

	@Override
	public void scrollDown() {
		pendingScrollOffset = -1;
		// At the bottom edge, listeners are asked for the next page; otherwise the view scrolls 30
		// px down.
		if (getPanel().getVisibleRect().y + getPanel().getVisibleRect().height >= getScrollPane()
				.getVerticalScrollBar().getMaximum()) {
			fireStateChanged(new ViewerControl.PageScrollEvent(this, 1));
		} else {
			Rectangle rv = getPanel().getVisibleRect();
			rv.translate(0, 30);
			getPanel().scrollRectToVisible(new Rectangle(rv));
		}
	}

	@Override
	public void scrollUp() {
		pendingScrollOffset = -1;
		// At the top, listeners are asked for the previous page and the pending offset is set so
		// that the page will be shown from its bottom.
		if (getScrollPane().getVerticalScrollBar().getValue() == 0) {
			fireStateChanged(new ViewerControl.PageScrollEvent(this, -1));
			pendingScrollOffset = 100000;
		} else {
			Rectangle rv = getPanel().getVisibleRect();
			rv.translate(0, -30);
			getPanel().scrollRectToVisible(new Rectangle(rv));
		}
	}

	@Override
	public void pageUp() {
		if (getScrollPane().getVerticalScrollBar().getValue() == 0) {
			fireStateChanged(new ViewerControl.PageScrollEvent(this, -1));
			pendingScrollOffset = 100000;
		} else {
			Rectangle rv = getPanel().getVisibleRect();
			// Scrolls by 90 percent of the visible height so that some lines stay in view.
			rv.translate(0, -(int)(rv.getHeight() * 0.9));
			getPanel().scrollRectToVisible(new Rectangle(rv));
		}
	}

	@Override
	public void pageDown() {
		if (getPanel().getVisibleRect().y + getPanel().getVisibleRect().height >= getScrollPane()
				.getVerticalScrollBar().getMaximum()) {
			fireStateChanged(new ViewerControl.PageScrollEvent(this, 1));
		} else {
			Rectangle rv = getPanel().getVisibleRect();
			rv.translate(0, (int) (rv.getHeight() * 0.9));
			getPanel().scrollRectToVisible(new Rectangle(rv));
		}
	}

	@Override
	public void nextChapter() {
		fireStateChanged(new ViewerControl.ChapterScrollEvent(this, 1));
	}

	@Override
	public void previousChapter() {
		fireStateChanged(new ViewerControl.ChapterScrollEvent(this, -1));
	}

	private void zoomAround(int y, int x, int dir) {
		// Ten-percent steps, ignored when they would leave 10..200.
		if (!isZoomValid(zoom + dir * 10)) {
			return;
		}
		zoom += dir * 10;
		updatePreferredSize();
		int currentWidth = getPanel().getVisibleRect().width;
		int currentHeight = getPanel().getVisibleRect().height;

		// Centres the view on the click point, clamped at 0; for example, a click at x=500 with a
		// 400-pixel visible width gives left=300.
		int left = x - (currentWidth / 2);
		if (left < 0) {
			left = 0;
		}

		int top = y - (currentHeight / 2);
		if (top < 0) {
			top = 0;
		}

		getScrollPane().getViewport().setViewPosition(new Point(left, top));
		getPanel().repaint();

		fireStateChanged(new ViewerControl.ZoomEvent(this, zoom));
	}

	@Override
	public void toggleAntiAlias() {
		interpolation = !interpolation;
		getPanel().repaint();
	}

	@Override
	public void removeViewerListener(ChangeListener l) {
		changeListeners.remove(l);
	}

	@Override
	public void addViewerListener(ChangeListener l) {
		changeListeners.add(l);
	}

	private void fireStateChanged(ChangeEvent e) {
		for (ChangeListener l : changeListeners) {
			l.stateChanged(e);
		}
	}

	@Override
	public void applyImageFilters() {

		// Rebuilds both filtered copies unconditionally, unlike showPageImages, so that changed
		// filter settings take effect.
		leftScaledImage = applyColorGains(leftImage);
		leftScaledImage = applyBlur(leftScaledImage);

		rightScaledImage = applyColorGains(rightImage);
		rightScaledImage = applyBlur(rightScaledImage);
		getPanel().repaint();
	}
	
	private synchronized Image applyColorGains(Image image) {
		
		if (image == null) {
			return null;
		}
		
		float[] adjustments = parentPanel.getColorGains();
		// With all three gains zero, the original image object itself is returned and no copy is
		// made.
		if (adjustments[0] == 0f && adjustments[1] == 0f && adjustments[2] == 0f) {
			return image;
		}
		
		// The copy is drawn into an RGB buffer with no alpha channel, and ImageFilters.adjustYiq
		// then changes it in place.
		BufferedImage img = new BufferedImage(image.getWidth(getPanel()),
				image.getHeight(getPanel()), BufferedImage.TYPE_INT_RGB);

		img.createGraphics().drawImage(image, 0, 0, image.getWidth(getPanel()),
				image.getHeight(getPanel()), getPanel());
		ImageFilters.adjustYiq(img, adjustments[0], adjustments[1], adjustments[2]);
		return img;
	}

	private synchronized Image applyBlur(Image image) {
		if (image == null) {
			return null;
		}
		// Page 1 always stays unpixelated, even when blur is on.
		if (parentPanel.isBlurEnabled() && parentPanel.getCurrentPage() != 1) {
			return ImageFilters.pixelate(image, 4, getPanel());
		}
		return image;
	}


	/**
	 * Keeps at most one tooltip on the canvas; currentBlock is compared by identity to tell
	 * whether the hovered box has changed.
	 */
	public class HitTooltip {

		private JComponent tooltipComponent;
		Timer timer;
		private TextBlock currentBlock = null;

		public synchronized void show(final Point point, final TextBlock block) {
			// Returns before touching anything, so a tooltip that is already shown stays while
			// both toggles are off.
			if(!parentPanel.isHighlightShown() && !parentPanel.isOverlayShown()) {
				return;	// Tooltips are disabled
			}
			// A null or different block removes the current tooltip and cancels its timer; the
			// same block again changes nothing.
			if (tooltipComponent != null && currentBlock != block) {
				timer.cancel();
				tooltipComponent.setVisible(false);
				getPanel().remove(tooltipComponent);
				getPanel().validate();
				currentBlock = null;
				tooltipComponent = null;
			}
			if (block != null && currentBlock != block) {
				Color tooltipBackground = new Color(250, 250, 130);
				// The block's text is inserted into the HTML as it is.
				final JEditorPane editorPane = new JEditorPane("text/html", "<html><font face=\"Arial\">" + block.getText() + "</font></html>");
				editorPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
				editorPane.setEditable(false);
				editorPane.addHyperlinkListener(new HyperlinkListener() {
					@Override
					public void hyperlinkUpdate(HyperlinkEvent e) {
						if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
							try {
								editorPane.setVisible(false);
								// URI.create rejects spaces, so they are encoded first.
								String url = e.getURL().toString().replaceAll(" ", "%20");
								Desktop.getDesktop().browse(URI.create(url));
							} catch (Exception e1) {
								LOG.error("", e1);
							}
						}
					}
				});
				tooltipComponent = editorPane;
				try {
					// Zero-size edge rows and columns; column 2 holds the text, and column 3 holds
					// the image when there is one.
					FormLayout layout = new FormLayout(
							"0px, pref, pref, 0px",
							"0px, pref:grow, 0px"
					);
					PanelBuilder builder = new PanelBuilder(layout, new JPanel());
					CellConstraints cc = new CellConstraints();
					builder.add(tooltipComponent, cc.xy(2, 2, "left, top"));

					if (block.getStyle() != null) {
						// If loading the image or building the URL throws, the catch below logs it
						// and tooltipComponent remains the bare editor pane.
						if (block.getStyle().getField(WikipediaPersonVocabulary.imageUrl) != null) {
							Image img = RepositoryCache.loadImage(
									new URL(block.getStyle().getField(WikipediaPersonVocabulary.imageUrl).replaceAll(" ", "%20")));
							ImageIcon icon = new ImageIcon(img);
							JLabel imgLabel = new JLabel(icon);
							imgLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
							imgLabel.setOpaque(true);
							imgLabel.setBackground(tooltipBackground);
							builder.add(imgLabel, cc.xy(3, 2, "left, top"));
						}
					}
					tooltipComponent = builder.getPanel();
					tooltipComponent.setOpaque(true);
					tooltipComponent.setBackground(tooltipBackground);
				} catch (Exception e) {
					LOG.error("", e);
				}

				editorPane.setOpaque(true);
				editorPane.setBackground(tooltipBackground);
				// A fresh timer for each tooltip, which shows it after 200 ms.
				timer = new Timer();
				timer.schedule(new TooltipShowTask(point, tooltipComponent), 200);
				currentBlock = block;
			}
		}

		/**
		 * Runs on the timer thread and passes the work to the event thread.
		 */
		class TooltipShowTask extends TimerTask {

			private JComponent component;
			private Point location;

			public TooltipShowTask(Point point, JComponent tooltipComponent) {
				this.component = tooltipComponent;
				this.location = point;
			}

			@Override
			public void run() {
				// the timer's thread: the panel is changed on the event thread
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// Compares with the tooltip that HitTooltip currently holds, so a task for
						// a replaced or hidden tooltip does nothing.
						if (component != tooltipComponent) {
							return; // hidden meanwhile
						}
						getPanel().add(component);
						component.setVisible(true);
						component.setSize(component.getPreferredSize());
						component.setVisible(true);
						// Places the tooltip at the mouse point, vertically centred on it.
						component.setLocation(location.x, location.y - component.getSize().height / 2);
						getPanel().validate();
					}
				});
			}
		}
	}

}
