/*
 * Shows a document's pages as a scrollable grid of thumbnails, fetches each thumbnail image in the
 * background and tracks which pages are selected. loadPages creates one ThumbnailCell per page and
 * queues a ThumbnailLoader for it on the static RetrievalHandler, which runs loaders in a
 * ThreadPool and reports progress to the viewer's event tracker. Each loader renders its page and
 * attaches the image on the Swing event thread. Selection is a list of cell indices; every change
 * updates the cells' selected flags, scrolls to the first selected cell and notifies listeners.
 * The constructor's own listener opens the first selected page in the main viewer, except for
 * changes made inside setSelection or loadPages.
 */
package de.lanvibex.mybib.el.thumbnail;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.util.ImageData;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.util.Sleeper;
import de.lanvibex.mybib.el.util.ThreadPool;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.StatusBar;
import de.lanvibex.mybib.el.viewer.Viewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Thumbnail view control
 * 
 */
public class ThumbnailView {
	private static final Log LOG = LogFactory.getLog(ThumbnailView.class);

	/**
	 * Shared by every ThumbnailView; creating it starts its daemon polling thread when this class
	 * initialises.
	 */
	private static RetrievalHandler retrievalHandler = new RetrievalHandler();

	/**
	 * Cells in page order; positions in this list are the indices stored in selectedIndices.
	 */
	private List<ThumbnailCell> thumbnails = new ArrayList<ThumbnailCell>();

	private boolean suspended = false;

	private int currentPage = 0;

	/**
	 * Entries are not deduplicated when replace is false; applySelection sorts the list after each
	 * change, and indices beyond the cell list are tolerated and skipped when page ids are read.
	 */
	private List<Integer> selectedIndices = new ArrayList<Integer>();

	private List<ListSelectionListener> selectionListeners = new ArrayList<ListSelectionListener>();

	private JScrollPane scrollPane = new JScrollPane();
	private JPanel view = new JPanel();

	/**
	 * Pixel sizes derived by setScale; createGridPanel reads them on every rebuild.
	 */
	private int gap;

	private int thumbWidth;

	private int thumbHeight;

	/**
	 * Threads currently inside setSelection or loadPages; the built-in selection listener ignores
	 * events raised on these threads so programmatic selection does not open a page.
	 */
	private Set<Thread> controlling = new HashSet<Thread>();

	/** basic thumbnail control */
	public ThumbnailView() {
		super();

		view.setLayout(new BorderLayout());
		view.setBackground(Color.white);

		JScrollBar bar = new JScrollBar(JScrollBar.HORIZONTAL);
		bar.setUI(Viewer.getTheme().getScrollBarUI());
		scrollPane.setHorizontalScrollBar(bar);
		bar = new JScrollBar(JScrollBar.VERTICAL);
		bar.setUI(Viewer.getTheme().getScrollBarUI());
		scrollPane.setVerticalScrollBar(bar);

		scrollPane.setViewportView(view);
		scrollPane.setOpaque(true);

		scrollPane.setPreferredSize(new Dimension(240, 200));
		scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		scrollPane.getVerticalScrollBar().setUnitIncrement(17);

		// The column count depends on the pane width, so every resize rebuilds the whole grid.
		scrollPane.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				updateGUI();
			}
		});

		// A click that reaches the scroll pane itself replaces the selection with nothing, so
		// listeners receive an event with indices -1, -1.
		scrollPane.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				applySelection(true, new int[] {});
			}
		});

		// 0.7 gives thumbHeight 140, thumbWidth 91 and gap 14; at this point the pane has no size
		// yet, so createGridPanel returns an empty panel.
		setScale(0.7f);
		setSuspended(false);

		// clicking a thumbnail view opens the page in the main view
		// if this is not desired, the parent is responsible to restore
		// the original selection
		addSelectionListener(new ListSelectionListener() {
			// Opens the page on a new thread; scrolling is disabled meanwhile, which also makes
			// applySelection ignore further selection changes until showPage returns.
			public void valueChanged(ListSelectionEvent e) {
				// avoid circular events
				if (controlling.contains(Thread.currentThread()))
					return;

				final PageId[] pids = getSelectedPageIds();
				if (pids == null)
					return;
				if (pids.length < 1)
					return;

				final PageId pid = getSelectedPageIds()[0];
				new Thread() {
					@Override
					public void run() {
						try {
							setScrollEnabled(false);
							Viewer.showPage(pid);
						} catch (Exception ex) {
							LOG.error("", ex);
						}
						finally {
							setScrollEnabled(true);
						}
					}
				}.start();
			}
		});
	}

	/** @return the Swing component */
	public JComponent getComponent() {
		return scrollPane;
	}

	/** @return true if scrolling is enabled */
	public boolean isScrollEnabled() {
		return scrollPane.isEnabled();
	}

	/** removes all components from the view */
	public void clear() {
		view.setVisible(false);
		view.removeAll();
		view.setVisible(true);
	}

	/** arranges the components in the panel */
	public void updateGUI() {
		// Rebuilds the grid from scratch on each call, so cell order and column count always
		// reflect the current list and width.
		clear();

		JPanel gridPanel = createGridPanel();
		gridPanel.setBackground(Color.white);

		view.add(gridPanel, BorderLayout.CENTER);
		view.revalidate();

		scrollToSelected();
	}

	/**
	 * 
	 * @param tsc
	 * @return index of the specified {@link ThumbnailCell}
	 */
	public int indexOf(ThumbnailCell tsc) {
		return thumbnails.indexOf(tsc);
	}

	/**
	 * rescales the nails using the provided factor
	 * 
	 * @param scale
	 */
	public void setScale(float scale) {
		// For example scale 0.7 yields 140 x 91 pixel cells with a 14 pixel gap; the grid is
		// rebuilt immediately.
		thumbHeight = (int) (scale * 200);
		thumbWidth = (int) (scale * 130);
		gap = (int) (scale * 20);
		updateGUI();
	}

	/** loads the specified pages and displays them in the grid */
	public synchronized void loadPages(DocumentId docId, List<PageId> pIds) {
		// Runs with the current thread in controlling so the select(0) below does not open a page.
		// Clearing the static handler drops queued loaders from every view, not only this one.
		// Each cell shows a throbber until its loader attaches the image. Index 0 is selected even
		// for an empty page list; getSelectedPageIds then skips it.
		try {
			controlling.add(Thread.currentThread());
			this.thumbnails.clear();

			retrievalHandler.clear();

			for (PageId pid : pIds) {
				ThumbnailCell tc = new ThumbnailCell(this, pid, Viewer.getTheme().getThumbnailStyle());
				this.thumbnails.add(tc);

				tc.showThrobber();
				tc.revalidate();
				ThumbnailLoader c = new ThumbnailLoader(tc, pid);
				retrievalHandler.enqueue(c);
			}

			selectedIndices.clear();
			select(0);
			updateGUI();
		}
		finally {
			controlling.remove(Thread.currentThread());
		}
	}

	/**
	 * 
	 * @return the grid panel
	 */
	protected JPanel createGridPanel() {
		// Column count example with the default scale: width 240 gives cellW 105, 240 / 105 = 2
		// and remainder 30, which exceeds 2 * minGap = 28, so two columns; width 220 leaves
		// remainder 10, so one column is dropped and only one remains. The count never falls below
		// 1.
		final int cellW = thumbWidth + gap + 0;
		int minGap = Math.min(15, gap);
		int columnCount = Math.max(1, Math.max(1, scrollPane.getWidth()
				/ cellW + (scrollPane.getWidth() % cellW > 2 * minGap ? 0 : -1)));

		// With width 240 and two columns this gives 14 + 0 / 2 = 14; the same value separates
		// columns and rows.
		final int rowGap = minGap + (scrollPane.getWidth() % columnCount) / columnCount;

		// Too small to hold one cell, so an empty panel is shown instead of a grid.
		if (scrollPane.getWidth() < cellW || scrollPane.getHeight() < thumbHeight + rowGap)
			return new JPanel();

		FormLayout l = new FormLayout();

		PanelBuilder gridBuilder = new PanelBuilder(l);

		// Columns alternate gap and thumbnail, starting with a 0px gap, so thumbnail number c sits
		// in layout column c * 2.
		gridBuilder.appendColumn("0px");// gap
		gridBuilder.appendColumn("fill:" + thumbWidth + "px");
		for (int col = 1; col < columnCount; col++) {
			gridBuilder.appendColumn(rowGap + "px");// gap
			gridBuilder.appendColumn("fill:" + thumbWidth + "px");
		}

		int currentCol = 1;
		int currentRow = 1;

		// Row 1 is a 10px top margin and row 2 the first thumbnail row; each wrap adds a gap row
		// and a thumbnail row, so thumbnails land in rows 2, 4, 6 and so on.
		gridBuilder.appendRow(RowSpec.decode("10px"));
		gridBuilder.appendRow(RowSpec.decode("fill:" + thumbHeight + "px"));

		CellConstraints cc = new CellConstraints();
		for (int i = 0; i < this.thumbnails.size(); i++) {
			if (currentCol > columnCount) {
				gridBuilder.appendRow(RowSpec.decode(rowGap + "px"));// gap

				gridBuilder.appendRow(RowSpec.decode("fill:" + thumbHeight + "px"));
				currentCol = 1;
				currentRow += 2;
			}
			gridBuilder.add(this.thumbnails.get(i), cc.xy(currentCol * 2, 1 + currentRow));

			// separate title page
			if (i == 0 && Settings.getBoolean("el.viewer.cover.thumbnail.standalone", false))
				currentCol = columnCount + 1; // causes wrapping to new row for
			// next thumb
			currentCol++;
		}

		// add some space after the end of the thumb list
		gridBuilder.appendRow(RowSpec.decode("fill:" + (rowGap * 2) + "px"));
		return gridBuilder.getPanel();
	}

	/**
	 * Updates the selection of thumbnails
	 * 
	 * @param replace
	 *            true if the previous selection must be discarded.
	 * @param selection
	 */
	public void setSelection(boolean replace, int... selection) {
		try {
			controlling.add(Thread.currentThread());
			applySelection(replace, selection);
		}
		finally {
			controlling.remove(Thread.currentThread());
		}
	}

	/** applies selection on the specified thumbnail */
	protected void selectThumbnail(boolean replace, ThumbnailCell tsc) {
		applySelection(replace, thumbnails.indexOf(tsc));
	}

	/**
	 * Does nothing while scrolling is disabled, e.g. while the built-in listener is opening a
	 * page. Scrolls only when exactly one index is selected, then sorts and notifies listeners
	 * even if nothing changed.
	 */
	protected void applySelection(boolean replace, int... selection) {
		if (!scrollPane.isEnabled())
			return;

		if (replace)
			selectedIndices.clear();

		for (int i = 0; i < selection.length; i++) {
			selectedIndices.add(selection[i]);
		}

		for (int i = 0; i < thumbnails.size(); i++) {
			thumbnails.get(i).setSelected(selectedIndices.contains(i));
		}

		if (selectedIndices.size() == 1) {
			scrollToSelected();
		}
		Collections.sort(selectedIndices);
		fireSelectionChanged();
	}

	/** scrolls the first selected thumbnail into view */
	public void scrollToSelected() {
		int displayIdx = getMinSelectedIndex();
		if (displayIdx == -1)
			return;

		if (thumbnails.size() > displayIdx) {
			final ThumbnailCell tsc = thumbnails.get(displayIdx);
			// The rectangle is in the cell's own coordinates, so the whole cell is brought into
			// view.
			tsc.scrollRectToVisible(new Rectangle(0, 0, tsc.getWidth(), tsc.getHeight()));
		}
	}

	/** selects the first page */
	public void selectFirst() {
		currentPage = 0;
		setSelection(true, new int[] { currentPage });
	}

	/**
	 * deselect one thumbnail
	 * 
	 * @param idx
	 * @return true if the index was selected
	 */
	public boolean deselect(Integer idx) {
		// Takes an Integer so List.remove(Object) removes the value, not the element at that
		// position; one occurrence is removed, cells are not repainted and no listeners are
		// notified.
		return selectedIndices.remove(idx);
	}

	/** @return the smallest index selected, or -1 if nothing is selected */
	public int getMinSelectedIndex() {
		if (selectedIndices.size() == 0)
			return -1;
		return Collections.min(selectedIndices);
	}

	/**
	 * Select a specific page in the view
	 * 
	 * @param page
	 */
	public void select(int page) {
		// Unlike setSelection, also rebuilds the grid afterwards.
		this.currentPage = page;
		setSelection(true, new int[] { currentPage });
		updateGUI();
	}

	/** get size */
	public int getPageCount() {
		return thumbnails.size();
	}

	/**
	 * Listens to changes in the selection
	 * 
	 * @param l
	 * @return true if the listener was added
	 */
	public boolean addSelectionListener(ListSelectionListener l) {
		return selectionListeners.add(l);
	}

	public boolean removeSelectionListener(Object l) {
		return selectionListeners.remove(l);
	}

	/**
	 * Each event spans the smallest to largest selected index, or -1, -1 when nothing is selected;
	 * it is never marked as adjusting.
	 */
	protected void fireSelectionChanged() {
		for (ListSelectionListener l : selectionListeners) {
			if (selectedIndices.size() == 0)
				l.valueChanged(new ListSelectionEvent(this, -1, -1, false));
			else
				l.valueChanged(new ListSelectionEvent(this, Collections
						.min(selectedIndices), Collections.max(selectedIndices), false));
		}
	}

	/** @return the pids of the selected thumbnails */
	public PageId[] getSelectedPageIds() {
		// Indices outside the cell list are skipped, so the result can be shorter than
		// selectedIndices or empty.
		ArrayList<PageId> l = new ArrayList<PageId>();
		for (Integer idx : selectedIndices) {
			if (thumbnails.size() <= idx)
				continue;
			if (idx >= thumbnails.size())
				continue;
			if (idx < 0)
				continue;
			l.add(thumbnails.get(idx).getPageId());
		}
		return l.toArray(new PageId[0]);
	}

	/**
	 * 
	 * @return the current page
	 */
	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * sets the current page and repaints the view
	 * 
	 * @param pageNumber
	 */
	public void setCurrentPage(int pageNumber) {
		// Only records the page number and repaints; the selection and scroll position are
		// unchanged.
		this.currentPage = pageNumber;
		scrollPane.repaint();
	}

	/**
	 * 
	 * @param suspended
	 */
	public void setSuspended(boolean suspended) {
		this.suspended = suspended;
	}

	/**
	 * 
	 * @return the suspended
	 */
	public boolean isSuspended() {
		return suspended;
	}

	/** @return retrieval handler */
	public static RetrievalHandler getRetrievalHandler() {
		return retrievalHandler;
	}

	/** enables or disables scrolling */
	public void setScrollEnabled(boolean enabled) {
		// Disabling the pane also blocks applySelection, not only scrolling.
		scrollPane.setEnabled(enabled);
		scrollPane.repaint();
	}

	/**
	 * 
	 * Handler thread to request thumbnails from the server
	 * 
	 */
	public static class RetrievalHandler extends Thread {

		/**
		 * Pool size comes from the setting, with 1 worker by default.
		 */
		private int maxThreads = Settings.getInteger("el.server.doculib.maxthreads", 1);
		private ThreadPool taskQueue = new ThreadPool(maxThreads);
		/**
		 * Loaders queued since the last clear or completed batch; the base for the progress bar.
		 */
		int pendingCount = 0;

		private boolean running = true;

		private StatusBar.ProgressEntry progressDisplay = null;

		public RetrievalHandler() {
			super("image retrieval handler");
			setDaemon(true);
			// Daemon, so this polling thread does not keep the JVM alive.
			start();
		}

		public synchronized void clear() {
			pendingCount = 0;
			taskQueue.clear();
			progressFinished();
		}

		@Override
		public void run() {
			// Every 200 ms while work is pending, progress is pendingCount minus the queue size:
			// 10 queued with 4 still waiting shows 6 of 10. An empty queue removes the progress
			// entry and resets the count.
			while (running) {
				Sleeper.sleepElapsed(200L, true);
				if (pendingCount > 0) {
					final int remaining = taskQueue.queueSize();
					if (remaining == 0) {
						// sync progress bar
						progressFinished();
						pendingCount = 0;
						continue;
					}
					progressChanged(Messages.getString("CThumbnailView.loadingpages"), pendingCount
							- remaining, pendingCount);
				}

			}
			// Reached only after setRunning(false) ends the loop; the pool is then closed.
			taskQueue.close();
		}

		public synchronized void enqueue(ThumbnailLoader c) {
			pendingCount++;
			taskQueue.execute(c);
		}

		public void setRunning(boolean running) {
			this.running = running;
		}

		public boolean isRunning() {
			return running;
		}

		/**
		 * Runs on the event thread; the first call adds a task to the event tracker, later calls
		 * update and refresh the same entry.
		 */
		public void progressChanged(final String text, final int i, final int max) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					if (progressDisplay == null)
						progressDisplay = Viewer.getEventTracker().addTask(text, i, max);
					else {
						progressDisplay.setText(text);
						progressDisplay.setProgress(i);
						progressDisplay.setMax(max);
						Viewer.getEventTracker().refreshTask(progressDisplay);
					}

				}
			});
		}

		public void progressFinished() {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					Viewer.getEventTracker().removeTask(progressDisplay);
				}
			});
		}
	}

	/**
	 * 
	 * Runnable to keep a retrieval job running in a separate thread
	 * 
	 */
	static class ThumbnailLoader implements Runnable {

		ThumbnailCell thumbnail;
		PageId pageId;

		/**
		 * Parsed once when the class initialises from a "WxH" setting: "120x240" yields 120 and
		 * 240; a value without "x" falls back to 80x160.
		 */
		private static int imageWidth;
		private static int imageHeight;
		private static float quality;

		static {
			String scale = Settings.getString("el.viewer.thumbnail.scale", "80x160");
			if (!scale.contains("x"))
				scale = "80x160";
			String result[] = scale.split("x");
			imageWidth = Integer.parseInt(result[0]);
			imageHeight = Integer.parseInt(result[1]);
			quality = Settings.getFloat("el.viewer.thumbnail.quality", 0.7f);
		}

		public ThumbnailLoader(ThumbnailCell p, PageId pid) {
			this.thumbnail = p;
			this.pageId = pid;
		}

		@Override
		public void run() {
			// Renders the page through the repository cache at the configured size and quality,
			// then decodes the bytes with ImageIcon. invokeAndWait keeps the pool thread until the
			// cell has its image. On any exception setImage is never called, so the cell keeps
			// what showThrobber set up.
			try {
				// retrieve image data
				ImageData page = RepositoryCache.renderPageRegion(RepositoryCache
						.getMediaAssetId(pageId), imageWidth, imageHeight, quality);
				// create picture
				final Image pageImage = new ImageIcon(page.getData()).getImage();
				// attach
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						ThumbnailLoader.this.thumbnail.setImage(pageImage);
						ThumbnailLoader.this.thumbnail.repaint();
					}
				});
			} catch (Exception e) {
				LOG.error("", e);
			}
		}
	}
}
