package de.lanvibex.mybib.el.pageview;

import de.lanvibex.mybib.el.access.PermissionAction;
import de.lanvibex.mybib.el.access.PermissionRegistry;
import de.lanvibex.mybib.el.article.ArticleId;
import de.lanvibex.mybib.el.article.ArticleInfo;
import de.lanvibex.mybib.el.article.PageBlockRef;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.laf.ViewerContext;
import de.lanvibex.mybib.el.urlcache.ResourceId;
import de.lanvibex.mybib.cache.RestrictedAccessManager;
import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.plugin.ServiceLocator;
import de.lanvibex.mybib.el.documentservice.TextBlock;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.StatusBar;
import de.lanvibex.mybib.el.viewer.Viewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements a viewer controller for normal image viewing of document pages.
 */
public class ImageViewerPanel {
	private static final Log LOG = LogFactory.getLog(ImageViewerPanel.class);
	/**
	 * Annotations are stored per page and then per kind, such as hits or entities, each kind
	 * holding its list of text blocks.
	 */
	Map<PageId, Map<String, List<TextBlock>>> annotations = new Hashtable<>();

	/**
	 * The scale and quality are used both for the direct render and for the prefetch requests.
	 */
	private float scale = Settings.getFloat("el.viewer.image.scale", 0.6f);

	private float quality = Settings.getFloat("el.viewer.image.quality", 0.9f);

	private JPanel panel = new JPanel();

	private ViewerControl pageView = new ImageViewer(this);

	private ViewerControl articleView = new PageViewPanel(this);

	private ViewerControl currentView = pageView;

	private PageId pageId; //Current PageId

	private ArticleId articleId; // Current ArticleId

	private DocumentId documentId; // Current DocumentId

	private int pageCount; // Number of pages in document

	private int currentPage; // Current page number

	private List<PageId> pageIds = new ArrayList<>();

	private static final Image noPageImage = new ImageIcon(Viewer.class.getResource("nopage.jpg")).getImage();

	private static final Image accessDeniedImage = new ImageIcon(Viewer.class.getResource("access_denied.png"))
			.getImage();

	private PageNavigator navigator;

	private StatusBarView statusBar;

	private ViewerContext navigatorFactory;

	private boolean overlayShown = false; // visibility of overlays

	private boolean highlightShown = false; // visibility of highlights

	private boolean blurEnabled = false; // Whether to apply blur filter

	private boolean watermarkEnabled = false; // Whether to apply watermark

	private float redGain = 0; // red gain

	private float greenGain = 0; // green gain

	private float blueGain = 0; // blue gain

	/**
	 * Creates an initialized ImageViewerPanel.
	 *
	 */
	public ImageViewerPanel() throws Exception {
		// Initialize panel
		getPanel().setName("imagepanelcontroller");
		getPanel().setFocusable(true);
		blurEnabled = Settings.getBoolean("el.viewer.image.blur", false);
		watermarkEnabled = Settings.getBoolean("el.viewer.image.watermark", false);

		// Setup controls
		navigatorFactory = (ViewerContext) ServiceLocator.getInstance().getService(ViewerContext.class);
		navigator = navigatorFactory.createRenderer(this);
		statusBar = new ImageStatusBar(this);
		pageView.addViewerListener(navigator.getChangeListener());
		articleView.addViewerListener(navigator.getChangeListener());

		// Setup the panel
		getPanel().setBorder(BorderFactory.createEmptyBorder());
		getPanel().setBackground(Color.WHITE);
		getPanel().setOpaque(true);

		// Initialize member data
		pageCount = 0;
		currentPage = 0;
		getPanel().setLayout(new BorderLayout());

		// Setup handler for local events
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
			long lastKeyTime = System.currentTimeMillis();

			@Override
			public boolean dispatchKeyEvent(final KeyEvent e) {
				final Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();

				if (focusOwner != null && focusOwner != getCurrentView().getPanel()) {
					return false;
				}

				// Handle rotation shortcuts
				if (e.getID() == KeyEvent.KEY_PRESSED) {
					// The Ctrl test ignores other modifiers, so Ctrl+Shift+R also rotates.
					// Rotation and arrow scrolling are not throttled.
					if (e.getKeyCode() == KeyEvent.VK_R && (e.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK) {
						// ctrl-r pressed

						getCurrentView().rotate(90);

						return true;
					} else if (e.getKeyCode() == KeyEvent.VK_L && (e.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK) {
						// ctrl-l pressed

						getCurrentView().rotate(-90);

						return true;
					}
				}

				// Handle key events
				if (e.getID() == KeyEvent.KEY_PRESSED) {
					if (e.getKeyCode() == KeyEvent.VK_UP) {
						currentView.scrollUp();

						return true;
					} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
						currentView.scrollDown();

						return true;
					} else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
						currentView.scrollLeft();

						return true;
					} else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
						currentView.scrollRight();

						return true;
					} else {
						// Throttle key events (prevent too many keys pressed at same time)
						final long currentTime = System.currentTimeMillis();

						// Only Home, End and Page Up/Down pass through this 100 ms throttle. Any
						// other key pressed also resets the timer.
						if ((currentTime - lastKeyTime) > 100) {
							lastKeyTime = currentTime;

							if (e.getKeyCode() == KeyEvent.VK_HOME) {
								// Goto the first page in the document
								getNavigator().setPosition(0);

								Viewer.getDocumentView().getViewer().openPageAt(0);
								Viewer.getDocumentView().select(0);

								return true;
							} else if (e.getKeyCode() == KeyEvent.VK_END) {
								// On an empty document this position is -1.
								getNavigator().setPosition(pageIds.size() - 1);
								Viewer.getDocumentView().getViewer().openPageAt(pageIds.size() - 1);
								Viewer.getDocumentView().select(pageIds.size() - 1);

								return true;
							} else if ((e.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK) {
								// Goto the next/previous page
								final int page = getNavigator().getCurrentPage();

								// Ctrl+Page Up/Down changes the page, while the unmodified keys
								// scroll within the view.
								if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
									getNavigator().setPosition(page + 1);
									Viewer.getDocumentView().getViewer().openPageAt(page + 1);
									Viewer.getDocumentView().select(page + 1);

									return true;
								} else if (e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
									getNavigator().setPosition(page - 1);
									Viewer.getDocumentView().getViewer().openPageAt(page - 1);
									Viewer.getDocumentView().select(page - 1);

									return true;
								}
                            } else if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
								currentView.pageDown();

								return true;
							} else if (e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
								currentView.pageUp();

								return true;
							}
						}
					}
				}

				return false;
			}
		});

		// Create controller panel
		getPanel().add(getNavigator().getPanel(), BorderLayout.NORTH);
		getPanel().add(getCurrentView().getScrollPane(), BorderLayout.CENTER);

		// Create status bar if enabled
		if (Settings.getBoolean("el.viewer.imagestatusbar", true)) {
			// The status bar is always created. This setting only decides whether it is added, and
			// setArticleMode still toggles its visibility.
			getPanel().add(getStatusBar().getPanel(), BorderLayout.SOUTH);
		}

		// The zoom mode is set last, after the view's scroll pane has been added to the panel.
		setZoomMode(ViewerControl.ZoomMode.FIT_WIDTH);
	}

	/**
	 * Returns the panel.
	 *
	 */
	public JPanel getPanel() {
		return panel;
	}

	/**
	 * Sets the article mode and switches between the page and the article view.
	 */
	public synchronized void setArticleMode(boolean articleMode) {
		// Calls that match the current mode do nothing. Swapping the scroll pane needs validate()
		// before the new pane is laid out. Zoom and zoom mode carry over from the view being left.
		if (articleMode && currentView == pageView) {
			// Enable article view
			currentView = articleView;
			getPanel().remove(pageView.getScrollPane());
			getPanel().add(currentView.getScrollPane(), BorderLayout.CENTER);
			getPanel().validate();
			currentView.setZoomMode(pageView.getZoomMode());
			currentView.setZoom(pageView.getZoom());
			getCurrentView().clear();
			getCurrentView().fitToWindow();
			// The status bar is hidden in article mode and shown again in page mode.
			getStatusBar().getPanel().setVisible(false);
			updateDisplay();
		} else if (!articleMode && currentView == articleView) {
			// Enable page view
			currentView = pageView;
			getPanel().remove(articleView.getScrollPane());
			getPanel().add(currentView.getScrollPane(), BorderLayout.CENTER);
			getPanel().validate();
			currentView.setZoom(articleView.getZoom());
			currentView.setZoomMode(articleView.getZoomMode());
			getCurrentView().clear();
			getCurrentView().fitToWindow();
			getStatusBar().getPanel().setVisible(true);
			updateDisplay();
		}
	}

	/**
	 * Returns the current document.
	 */
	public DocumentId getDocumentId() {
		return documentId;
	}

	/**
	 * Returns the current article if not null.
	 */
	public ArticleId getArticleId() {
		return articleId;
	}

	/**
	 * Returns the current page.
	 */
	public PageId getPageId() {
		return pageId;
	}

	/**
	 * Goto the specified page number.
	 */
	public void gotoPage(int pageNumber) {
		getNavigator().setPosition(pageNumber);
	}

	/**
	 * Returns the current page number.
	 */
	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * Returns the current page ids.
	 */
	public List<PageId> getPageIds() {
		return getCurrentView().getPageIds();
	}

	/**
	 * Adds annotations.
	 *
	 * @param annotations To add
	 */
	public synchronized void addAnnotations(final Map<PageId, Map<String, List<TextBlock>>> annotations) {
		// the search tab (hits) and the article tree (articles, entities) send boxes of their own kinds:
		// a page keeps the kinds the other one sent
		for (final Map.Entry<PageId, Map<String, List<TextBlock>>> page : annotations.entrySet()) {
			final Map<String, List<TextBlock>> shown = this.annotations.get(page.getKey());
			if (shown == null) {
				// A page seen for the first time gets its own copy of the incoming map. For a
				// known page, putAll replaces a kind's whole list rather than appending to it.
				this.annotations.put(page.getKey(), new Hashtable<>(page.getValue()));
			} else {
				shown.putAll(page.getValue());
			}
		}
	}

	/**
	 * Loads the page images in the background and displays them in the view.
	 */
	private void loadImages() {
		// Two checks apply: the document permission for this page, then the page-number check,
		// which takes a 1-based number. A page not in the list passes 0.
		if (pageId != null && RestrictedAccessManager.checkPageAccess(documentId, pageId, PermissionRegistry.DOCUMENT_READ) != PermissionAction.ALLOW) {
			// Enable the access_denied image
			currentView.showPageImages(null, accessDeniedImage, null, accessDeniedImage);

			// Clear busy cursor
			getPanel().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

			return;
		}
		// This check also runs when pageId is null.
		if (!RestrictedAccessManager.canViewPage(documentId, pageIds.indexOf(pageId) + 1)) {
			// Enable the access_denied image
			currentView.showPageImages(null, accessDeniedImage, null, accessDeniedImage);

			// Clear busy cursor
			getPanel().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

			return;
		}
		if (pageId != null) {
			final StatusBar.ProgressEntry progress = Viewer.getEventTracker().addTask(Messages.getString("CImagePanel.loadpage"), -1, 0); //$NON-NLS-1$

			try {
				// Show busy cursor
				getPanel().setCursor(new Cursor(Cursor.WAIT_CURSOR));
				currentView.getPanel().setCursor(new Cursor(Cursor.WAIT_CURSOR));

				// The page requested now is captured so that the worker can detect that a later
				// call replaced pageId. In that case the loaded images are not shown, but the
				// cursor and progress cleanup still runs.
				final PageId requestedPageId = pageId;

				// Start worker thread to load page in background
				final Thread thread = new Thread() {
					@Override
                    public void run() {
						try {
							final int index = pageIds.indexOf(pageId);

							// Determine this/neighbor page
							PageId pageId1 = null;
							PageId pageId2 = null;

							// The first page is shown alone in the second slot. A middle page is
							// paired with the page after it. The last page, or a page not in the
							// list (index -1), is shown alone in the first slot.
							if (index == 0) {
								// Only second page available
								pageId1 = null;
								pageId2 = pageId;
							} else if (index > 0 && index < (pageIds.size() - 1)) {
								// Both pages available
								pageId1 = pageId;
								pageId2 = pageIds.get(index + 1);
							} else {
								// Only first page available
								pageId1 = pageId;
								pageId2 = null;
							}

							// Look up media file for PageId and generate the image.
							Image image1 = null;
							ResourceId id1 = null;
							if (pageId1 != null) {
								id1 = RepositoryCache.getMediaAssetId(pageId1);
							}
							Image image2 = null;
							ResourceId id2 = null;
							if (pageId2 != null) {
								id2 = RepositoryCache.getMediaAssetId(pageId2);
							}

							if (id1 != null) {
								final ImageIcon icon = new ImageIcon(RepositoryCache.renderPage(id1, scale, quality).getImage());

								image1 = icon.getImage();
							}
							if (id2 != null) {
								final ImageIcon icon = new ImageIcon(RepositoryCache.renderPage(id2, scale, quality).getImage());

								image2 = icon.getImage();
							}

							// Enqueue the current page and the next 5 forward/backward
							if (index != -1) {
								// Prefetch runs forward first, then backward, clipped to the list.
								// For example, index 10 of 30 pages requests 10 to 15 and then 9
								// down to 5, using the same scale and quality as the direct render
								// above.
								final List<RepositoryCache.PageImageRequest> requests = new ArrayList<>();

								for (int i = index; i <= index + 5 && i < pageIds.size(); i++) {
									requests.add(new RepositoryCache.PageImageRequest(pageIds.get(i), scale, quality));
								}

								for (int i = index - 1; i >= index - 5 && i >= 0; i--) {
									requests.add(new RepositoryCache.PageImageRequest(pageIds.get(i), scale, quality));
								}

								RepositoryCache.enqueueImageRequests(requests);
							}

							// Display images asynchronously in the UI thread
							if (requestedPageId.equals(pageId)) {
								final Image image1Copy = image1;
								final Image image2Copy = image2;
								final PageId pageId1Copy = pageId1;
								final PageId pageId2Copy = pageId2;

								SwingUtilities.invokeLater(new Runnable() {
									@Override
                                    public void run() {
										// In article mode, prefer the article's page images
										if (articleId != null && (currentView instanceof ImageViewer)) {
											try {
												final LinkedHashMap<PageId, BufferedImage> imageSources = RepositoryCache.getPageImages(getDocumentId(), getArticleId());
												if (imageSources.size() > 0) {
													currentView.showPageImages(pageId1Copy, imageSources.get(pageId1Copy), pageId2Copy, imageSources.get(pageId2Copy));
												} else {
													currentView.showPageImages(pageId1Copy, image1Copy, pageId2Copy, image2Copy);
												}
											} catch (final Exception e) {
												// Log exception and fall back to the loaded images
												LOG.error("", e); //$NON-NLS-1$
												currentView.showPageImages(pageId1Copy, image1Copy, pageId2Copy, image2Copy);
											}
										} else {
											currentView.showPageImages(pageId1Copy, image1Copy, pageId2Copy, image2Copy);
										}
									}
								});
							}
						} catch (final Exception e) {
							LOG.error("", e); //$NON-NLS-1$
						} finally {
							// This runs on every exit path, so the busy cursor and progress entry
							// never outlive the worker.
							SwingUtilities.invokeLater(new Runnable() {
								@Override
                                public void run() {
									// Clear busy cursor
									currentView.getPanel().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
									getPanel().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

									// Remove the progress task
									Viewer.getEventTracker().removeTask(progress);
								}
							});
						}
					}
				};
				thread.setName("image loader"); //$NON-NLS-1$
				thread.start();
			} catch (final Exception e) {
				// Clear busy cursor
				currentView.getPanel().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				getPanel().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				LOG.error("", e); //$NON-NLS-1$
			}
		} else {
			// Enable the nopage image
			currentView.showPageImages(null, noPageImage, null, noPageImage);

			// Clear busy cursor
			getPanel().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Gotos the page at the specified position.
	 */
	public void openPageAt(final int position) {
		if (position >= 0 && position < pageIds.size()) {
			openPage(pageIds.get(position), documentId);
		}
	}

	/**
	 * Set a new page as current page.
	 */
	public synchronized void openPage(final PageId id) {
		openPage(id, null);
	}

	/**
	 * Set a new page as current page.
	 *
	 * @param id   New PageId
	 * @param did  DocumentId
	 */
	public synchronized void openPage(final PageId id, final DocumentId did) {
		try {
			if (id != null) {
				// Page already shown
				if (articleId == null && pageId != null && pageId.equals(id)) {
					return;
				}

				// Close current view
				currentView.clear();

				// Set page
				articleId = null;
				pageId = id;
				if (did == null) {
					documentId = RepositoryCache.getDocumentId(pageId);
				} else {
					documentId = did;
				}
				// registerPageState must follow setPageIds because it uses the new page count.
				setPageIds(RepositoryCache.getPageIds(documentId));
				RestrictedAccessManager.registerPageState(documentId, pageIds.size());

				// Determine current page number
				currentPage = pageIds.indexOf(pageId) + 1; // Index + 1
			} // If pageId specified
			else {
				// Close current view
				currentView.clear();

				pageId = null;
				articleId = null;
				currentPage = 0;
			}

			updateDisplay();
		} catch (final Exception e) {
			LOG.error("", e); //$NON-NLS-1$
		}
	}

	/**
	 * Opens the specified article.
	 */
	public synchronized void openArticle(final ArticleId id, final PageId pageId) {
		try {
			if (id != null) {
				// Article already shown
				if (articleId != null && articleId.equals(id)) {
					return;
				}

				currentView.clear();

				articleId = id;
				this.pageId = pageId;
				documentId = RepositoryCache.getDocumentId(this.pageId);

				// Rebuild page structure
				final List<PageId> pageIds = RepositoryCache.getPageIds(documentId);
				final Set<PageId> articlePages = new HashSet<>();

				// Query pageIds
				for (final ArticleInfo articleInfo : RepositoryCache.getArticleInfos(documentId)) {
					if (articleInfo.getId().equals(articleId)) {
						for (final PageBlockRef blockRef : articleInfo.getPageBlockRefs()) {
							articlePages.add(blockRef.getPageId());
						}

						break;
					}
				}
				pageIds.retainAll(articlePages);
				setPageIds(RepositoryCache.getPageIds(documentId));
				RestrictedAccessManager.registerPageState(documentId, this.pageIds.size());

				// Determine current page number
				currentPage = this.pageIds.indexOf(this.pageId) + 1; // Index + 1
			} else {
				// Close current view
				currentView.clear();

				this.pageId = null;
				documentId = null;
				currentPage = 0;
			}

			updateDisplay();
		} catch (final Exception e) {
			LOG.error("", e); //$NON-NLS-1$
		}
	}

	/**
	 * Opens the specified document.
	 *
	 * @param id Document to open
	 */
	public synchronized void openDocument(final DocumentId id) {
		currentView.clear();
		try {
			if (id != null) {
				documentId = id;
				pageId = null;
				articleId = null;
				setPageIds(RepositoryCache.getPageIds(documentId));
				RestrictedAccessManager.registerPageState(documentId, pageIds.size());

				// Initially display first page of document
				if (pageId == null && pageIds.size() > 0) {
					pageId = pageIds.iterator().next();
				}

				currentPage = pageIds.indexOf(pageId) + 1; // Index + 1
			} else {
				pageId = null;
				articleId = null;
				documentId = null;
				currentPage = 0;
			}

			updateDisplay();
		} catch (final Exception e) {
			LOG.error("", e); //$NON-NLS-1$
		}
	}

	/**
	 * Refresh the view with latest data.
	 */
	public void refresh() {
		getCurrentView().fitToWindow();
	}

	/**
	 * Update the view with latest data.
	 */
	public void updateDisplay() {
		// Load current pages
		loadImages();

		final StatusBar.ProgressEntry progress = Viewer.getEventTracker().addTask(Messages.getString("CImagePanel.loadpageinfo"), -1, 0); //$NON-NLS-1$
		SwingUtilities.invokeLater(new Runnable() {
			@Override
            public void run() {
				try {
					// An empty page list leaves the navigator's previous page count in place.
					if (pageIds.size() > 0) {
						pageCount = pageIds.size();
						getNavigator().setPageCount(pageCount);
						if (currentPage > 0) {
							getNavigator().setPageNumber(currentPage);
						}
					}

					// The navigator receives the document of the document view's viewer, not this
					// panel's documentId.
					final DocumentId did = Viewer.getDocumentView().getViewer().getDocumentId();
					getNavigator().setDocument(did);

					currentView.fitToWindow();
				} catch (final Throwable e) {
					LOG.error("", e); //$NON-NLS-1$
				} finally {
					// Remove the progress task
					Viewer.getEventTracker().removeTask(progress);
				}
			}
		});
	}

	private void setPageIds(final List<PageId> pageIds) {
		this.pageIds = pageIds;
	}

	/**
	 * Sets the controls dimensions.
	 *
	 * @param currentResult Index of the current search result
	 * @param resultCount   Number of search results
	 */
	public void setDimensions(final int currentResult, final int resultCount) {
		getNavigator().setDimensions(currentResult, resultCount);
	}

	/**
	 * Sets the zoom mode.
	 */
	public void setZoomMode(final ViewerControl.ZoomMode zoomMode) {
		currentView.setZoomMode(zoomMode);
	}

	/**
	 * Returns the zoom mode.
	 */
	public ViewerControl.ZoomMode getZoomMode() {
		return currentView.getZoomMode();
	}

	/**
	 * Sets the view zoom factor.
	 *
	 * @param zoom Zoom to use
	 */
	public void zoomTo(final int zoom) {
		// This zooms anchored at the origin.
		zoomAt(zoom, new Point(0, 0));
	}

	public void zoomAt(final int zoom, final Point position) {
		currentView.zoomAt(zoom, position);
	}

	/**
	 * Returns the zoom in [%].
	 */
	public int getZoom() {
		return currentView.getZoom();
	}

	public ViewerControl getCurrentView() {
		return currentView;
	}

	/**
	 * Sets the focus to the view.
	 */
	public void focusView() {
		getCurrentView().getPanel().requestFocusInWindow();
	}

	public PageNavigator getNavigator() {
		return navigator;
	}

	public StatusBarView getStatusBar() {
		return statusBar;
	}

	/**
	 * Adds annotations and updates the view.
	 */
	public void addAnnotationsAndUpdate(final Map<PageId, Map<String, List<TextBlock>>> notes) {
		addAnnotations(notes);
		updateDisplay();
	}

	/**
	 * Sets the overlay visiblity.
	 */
	public void setOverlayShown(final boolean overlayShown) {
		this.overlayShown = overlayShown;
		currentView.getPanel().repaint();
	}

	public boolean isOverlayShown() {
		// Overlays are never reported as shown while an article is open, whatever the flag holds.
		return overlayShown & articleId == null;
	}

	/**
	 * Sets the visibility of highlights.
	 */
	public void setHighlightShown(final boolean highlightShown) {
		this.highlightShown = highlightShown;
		currentView.getPanel().repaint();
	}

	public boolean isHighlightShown() {
		return highlightShown;
	}

	public boolean isAntiAlias() {
		return getCurrentView().isAntiAlias();
	}

	/**
	 * Enable/disable anti aliased rendering.
	 */
	public void setAntiAlias(final boolean antiAlias) {
		getCurrentView().setAntiAlias(antiAlias);
	}

	/**
	 * Rotate image by specified angle.
	 *
	 * @param degree Angle in degree
	 */
	public void rotate(final int degree) {
		getCurrentView().rotate(degree);
	}

	public boolean isBlurEnabled() {
		return blurEnabled;
	}

	public boolean isWatermarkEnabled() {
		return watermarkEnabled;
	}

	public float[] getColorGains() {
		return (new float[] { redGain, greenGain, blueGain });
	}

	public void setColorGains(final float redGain, final float greenGain, final float blueGain) {
		this.redGain = redGain;
		this.greenGain = greenGain;
		this.blueGain = blueGain;
		// The view reapplies its filters using the new gains.
		getCurrentView().applyImageFilters();
	}

	/**
	 * Returns whether the pages are shown in grey scale (saturation -1).
	 */
	public boolean isGreyScale() {
		// Grey scale is tracked only through the blue gain, and any value of -1 or below counts as
		// grey.
		return blueGain <= -1f;
	}

	/**
	 * Shows the pages in grey scale (saturation -1 through ImageFilters.adjustYiq)
	 * or with the normal saturation; brightness and contrast stay as they are.
	 */
	public void setGreyScale(final boolean greyScale) {
		// The red and green gains are kept, and turning grey scale off sets the blue gain back to
		// 0.
		setColorGains(redGain, greenGain, greyScale ? -1f : 0f);
	}
}
