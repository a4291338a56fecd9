package de.lanvibex.mybib.el.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.laf.ThemeResources;
import de.lanvibex.mybib.el.laf.ViewerContext;
import de.lanvibex.mybib.el.look.Resources;
import de.lanvibex.mybib.el.viewer.ViewContainer;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.plugin.ServiceLocator;

/**
 * The single page view (ImageViewer) inside ImageViewerPanel, as the viewer joins them:
 * zoom modes, fit computations, and the page turn when scrolling past the page's edge.
 * The toolbar (PageNavigator from the ViewerContext plug-in) must hear of both.
 */
public class ImageViewerTest {

	/** Page navigator of the test plug-in: records the view's events as the toolbar gets them. */
	public static class Navigator implements PageNavigator {
		/**
		 * Static so that tests can read the events of whatever navigator the panel created. It is
		 * cleared in setUp.
		 */
		static final List<ChangeEvent> events = new ArrayList<ChangeEvent>();
		private final JPanel panel = new JPanel();
		public JPanel getPanel() { return panel; }
		public int getCurrentPage() { return 0; }
		public void setPosition(int pageNumber) { }
		public void setPageNumber(int pageNumber) { }
		public void setPageCount(int pageCount) { }
		public void setDocument(DocumentId documentId) { }
		public void reset() { }
		public void setDimensions(int currentResult, int resultCount) { }
		public ChangeListener getChangeListener() {
			return new ChangeListener() {
				// Every change event the view sends to the toolbar is recorded here.
				public void stateChanged(ChangeEvent e) { events.add(e); }
			};
		}
	}

	/** The ViewerContext plug-in of the test (the program's is el/look/ResultListPlugin). */
	public static class Context implements ViewerContext {
		public ThemeResources getTheme() { return new Resources(); }
		public ViewContainer getContentView() { return null; }
		public PageNavigator createRenderer(ImageViewerPanel panel) { return new Navigator(); }
		public void initialize() { }
		public void dispose() { }
	}

	private ImageViewerPanel panel;
	private ImageViewer view;

	@BeforeClass
	public static void plugin() throws Exception {
		// The plug-in must be selected before any ImageViewerPanel is made, because the panel gets
		// its navigator from createRenderer.
		ServiceLocator.getInstance().register("test", Context.class.getName());
		ServiceLocator.getInstance().select("test");
		// No viewer is started, so Viewer's static theme is set by reflection.
		Field theme = Viewer.class.getDeclaredField("theme");
		theme.setAccessible(true);
		theme.set(null, new Resources());
	}

	@Before
	public void setUp() throws Exception {
		panel = new ImageViewerPanel();
		view = (ImageViewer) panel.getCurrentView();
		// fixed scroll bars, so that the room for the page does not change with the zoom
		view.getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		view.getScrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// A 620 x 520 scroll pane is laid out once, so the viewport size is known before the room
		// is measured.
		view.getScrollPane().setSize(620, 520);
		view.getScrollPane().doLayout();
		viewWidth = view.getScrollPane().getViewport().getWidth() - 20;
		viewHeight = view.getScrollPane().getViewport().getHeight() - 20;
		// a page of 1000 x 2000 pixels
		view.showPageImages(new PageId("p1"), new BufferedImage(1000, 2000, BufferedImage.TYPE_INT_RGB), null, null);
		// Clears the events after the page is shown, so only events of the test itself count.
		Navigator.events.clear();
	}

	/** Room for the page in the view (a margin of 20 pixels). */
	private int viewWidth;
	private int viewHeight;

	private int viewWidth() {
		return viewWidth;
	}

	private int viewHeight() {
		return viewHeight;
	}

	private double width(int zoom) {
		// Image size at a zoom in percent: at 50 a page 1000 wide is 500.
		return zoom * view.getImageWidth() / 100.0;
	}

	private double height(int zoom) {
		return zoom * view.getImageHeight() / 100.0;
	}

	@Test
	public void zoomModesFitThePageAndTheToolbarFollows() {
		view.getScrollPane().doLayout();
		panel.setZoomMode(ViewerControl.ZoomMode.FIT_WIDTH);
		int fitWidth = panel.getZoom();
		// Fit width is the largest whole percent that fits: one percent more would overflow.
		assertTrue(width(fitWidth) <= viewWidth() && width(fitWidth + 1) > viewWidth());

		view.getScrollPane().doLayout(); // as the window's layout does after a zoom
		panel.setZoomMode(ViewerControl.ZoomMode.FIT_PAGE);
		int fitPage = panel.getZoom();
		assertTrue(width(fitPage) <= viewWidth() && height(fitPage) <= viewHeight());
		assertTrue(height(fitPage + 1) > viewHeight());
		// The page is twice as tall as wide, so fitting the height needs a smaller zoom than
		// fitting the width.
		assertTrue(fitPage < fitWidth);

		panel.setZoomMode(ViewerControl.ZoomMode.STANDARD);
		assertEquals(100, panel.getZoom());

		// the toolbar (zoom slider) got the last zoom
		ChangeEvent last = Navigator.events.get(Navigator.events.size() - 1);
		assertEquals(100, ((ViewerControl.ZoomEvent) last).getZoom());
	}

	@Test
	public void zoomStaysWithinTheSliderRange() {
		panel.zoomTo(150);
		assertEquals(150, panel.getZoom());
		// 9 and 201 are ignored, not clamped to a bound, so the zoom stays 150. 10 is accepted.
		panel.zoomTo(9);
		panel.zoomTo(201);
		assertEquals(150, panel.getZoom());
		panel.zoomTo(10);
		assertEquals(10, panel.getZoom());
	}

	@Test
	public void scrollingUpPastThePageTopTurnsToThePreviousPage() {
		// At the top of the page, scrolling up asks for the previous page with -1.
		view.scrollUp();
		ChangeEvent last = Navigator.events.get(Navigator.events.size() - 1);
		assertEquals(-1, ((ViewerControl.PageScrollEvent) last).getPageScrolled());

		// the previous page opens at its end (in a frame, so that the view is laid out as it scrolls)
		JFrame frame = new JFrame();
		// The preferred size is the current one, so pack keeps the 620 x 520 room.
		view.getScrollPane().setPreferredSize(view.getScrollPane().getSize());
		frame.add(view.getScrollPane());
		frame.pack();
		try {
			view.showPageImages(new PageId("p0"), new BufferedImage(1000, 2000, BufferedImage.TYPE_INT_RGB), null, null);
			JScrollBar bar = view.getScrollPane().getVerticalScrollBar();
			assertTrue(bar.getValue() > 0);
			// At the end means the bar's value is its maximum minus the visible amount.
			assertEquals(bar.getMaximum() - bar.getVisibleAmount(), bar.getValue());
		} finally {
			frame.dispose();
		}
	}

	/** Home/End/Ctrl+PgUp/PgDn and the toolbar go through openPageAt: it stays within the document. */
	@Test
	@SuppressWarnings("unchecked")
	public void pageNavigationStaysWithinTheDocument() throws Exception {
		// the document's pages as the server sent them (RepositoryCache holds them per document)
		DocumentId doc = new DocumentId("d1");
		// The LinkedHashMap keeps the order d1p1, d1p2, d1p3, which numbers the pages 1 to 3.
		java.util.Map<PageId, de.lanvibex.mybib.el.document.PageInfo> pages = new java.util.LinkedHashMap<>();
		for (String id : new String[] { "d1p1", "d1p2", "d1p3" }) {
			pages.put(new PageId(id), null);
		}
		// The pages go into RepositoryCache's private map, so no server is asked for them.
		Field f = de.lanvibex.mybib.cache.RepositoryCache.class.getDeclaredField("pageInfosByDocumentId");
		f.setAccessible(true);
		((java.util.Map<DocumentId, Object>) f.get(null)).put(doc, pages);

		panel.openPage(new PageId("d1p2"), doc);
		// openPageAt counts from 0. 3 is past the last page and -1 before the first; both leave
		// d1p2 open.
		panel.openPageAt(3);
		assertEquals(new PageId("d1p2"), panel.getPageId());
		panel.openPageAt(-1);
		assertEquals(new PageId("d1p2"), panel.getPageId());
		panel.openPageAt(2);
		assertEquals(new PageId("d1p3"), panel.getPageId());
		// Page index 2 is d1p3, which getCurrentPage reports as 3, counting from 1.
		assertEquals(3, panel.getCurrentPage());
	}
}
