/*
 * Drives the running viewer with simulated mouse, key, wheel and menu events, and checks page
 * turning, zoom, rotation, the two-page view, colour adjustment, the status bar, painted boxes,
 * the left tabs and the context menus. One viewer is started for the whole class and all tests
 * share it, so each test first opens the page it needs; open goes through the same
 * showDocumentPage call a search hit uses and waits until that page is the first page of the
 * current view. Every UI access runs on the event dispatch thread through onEdt or later, and idle
 * and waitUntil let the asynchronous loading settle before anything is asserted. Several tests
 * switch their toggles, queries and view modes back, mostly in finally blocks, because the shared
 * viewer carries that state into the tests that run after them.
 */
package de.lanvibex.mybib.el.pageview;

import static de.lanvibex.mybib.el.viewer.ViewerHarness.find;
import static de.lanvibex.mybib.el.viewer.ViewerHarness.findAll;
import static de.lanvibex.mybib.el.viewer.ViewerHarness.idle;
import static de.lanvibex.mybib.el.viewer.ViewerHarness.later;
import static de.lanvibex.mybib.el.viewer.ViewerHarness.onEdt;
import static de.lanvibex.mybib.el.viewer.ViewerHarness.waitForWindow;
import static de.lanvibex.mybib.el.viewer.ViewerHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.dialogs.ColorAdjustDialog;
import de.lanvibex.mybib.dialogs.MetadataDialog;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.documentservice.TextBlock;
import de.lanvibex.mybib.el.look.ImageToolBar;
import de.lanvibex.mybib.el.thumbnail.ThumbnailCell;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.el.viewer.ViewerHarness;
import de.lanvibex.mybib.util.ImageFilters;

/**
 * The jobs of reading a document in the page view, as a user runs them against the
 * stand-in server: the journal volume MB-2001 (4 pages, page 4 denied) and the chronicle MB-1001
 * (chapters).
 */
public class PageViewJobsTest {

	/**
	 * The page view panel of the shared viewer, fetched once in start. Its current view is
	 * replaced when the two-page toggle is used, so the helpers ask panel.getCurrentView() again
	 * on every call.
	 */
	private static ImageViewerPanel panel;

	@BeforeClass
	public static void start() throws Exception {
		// The start arguments make the viewer open page 2 of MB-2001 on its own, before any test
		// runs.
		ViewerHarness.startWith(new Properties(), "open=MB-2001", "pageNr=2");
		panel = Viewer.getDocumentView().getViewer();
		// The setup is finished only once page 2 is the first page of the current view. This first
		// load has the longest wait in the class, 60 s.
		waitUntil(() -> page(2).equals(panel.getCurrentView().getPageIds().get(0)), 60000);
	}

	// --- helpers

	private static DocumentId doc(String mediaNumber) throws Exception {
		return Viewer.getInstance().getRepositoryService().getDocumentId(mediaNumber);
	}

	/**
	 * Numbers are 1-based, so page(1) is index 0 of the cached page list. The document is always
	 * MB-2001, whichever document is open at the time.
	 */
	private static PageId page(int nr) {
		try {
			return RepositoryCache.getPageIds(doc("MB-2001")).get(nr - 1);
		} catch (Exception e) {
			// Turns the checked exception into an unchecked one, so page can be called inside the
			// lambdas passed to waitUntil and onEdt.
			throw new RuntimeException(e);
		}
	}

	/** Opens the page as a hit of the search does, and waits until it is shown. */
	private static void open(String mediaNumber, int nr) throws Exception {
		DocumentId doc = doc(mediaNumber);
		PageId pageId = RepositoryCache.getPageIds(doc).get(nr - 1);
		// The lambda returns null so that it fits the value-returning form onEdt takes.
		onEdt(() -> {
			Viewer.showDocumentPage(doc, pageId);
			return null;
		});
		waitShown(pageId);
	}

	private static void waitShown(PageId pageId) throws Exception {
		// In the two-page view this compares only the left page. The idle that follows lets the
		// events queued by the page change run before the caller goes on.
		waitUntil(() -> pageId.equals(panel.getCurrentView().getPageIds().get(0)), 30000);
		idle();
	}

	private static Component canvas() {
		// Key and mouse events are dispatched to this component. It is looked up on each call
		// because toggling the two-page view replaces the current view.
		return panel.getCurrentView().getPanel();
	}

	private static AbstractButton toolbarButton(String tooltipKey) throws Exception {
		// Buttons are matched by their localised tooltip, so the lookup uses the texts of the
		// current language.
		return onEdt(() -> find(panel.getNavigator().getPanel(), AbstractButton.class,
				b -> Messages.getString(tooltipKey).equals(b.getToolTipText())));
	}

	private static JMenuItem menuItem(String key) throws Exception {
		// menuItem is called both from the test thread and from inside onEdt lambdas, as in the
		// View-menu toggles. On the event dispatch thread it searches directly instead of handing
		// the search off again.
		if (javax.swing.SwingUtilities.isEventDispatchThread()) {
			return findMenuItem(Messages.getString(key));
		}
		return onEdt(() -> findMenuItem(Messages.getString(key)));
	}

	private static JMenuItem findMenuItem(String text) {
		// Only the direct items of each top-level menu are searched, not the items of nested
		// submenus. The first item whose text matches is returned, or null when none matches.
		for (int i = 0; i < Viewer.getMainFrame().getJMenuBar().getMenuCount(); i++) {
			for (Component item : Viewer.getMainFrame().getJMenuBar().getMenu(i).getMenuComponents()) {
				if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText())) {
					return (JMenuItem) item;
				}
			}
		}
		return null;
	}

	/** A mouse click as the user does it: press, release, click. */
	private static void click(Component c, int button, int x, int y) throws Exception {
		onEdt(() -> {
			long now = System.currentTimeMillis();
			// Any button other than BUTTON1 gets the BUTTON3 mask.
			int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, mask, x, y, 1, false, button));
			// The release carries the popup-trigger flag only for BUTTON3, so handlers that check
			// isPopupTrigger on release open their context menus on a right click.
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, button == MouseEvent.BUTTON3, button));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, now, 0, x, y, 1, false, button));
			return null;
		});
		idle();
	}

	private static void click(Component c) throws Exception {
		// (5, 5) lies just inside the component's top-left corner.
		click(c, MouseEvent.BUTTON1, 5, 5);
	}

	/** A key pressed on the page view (after the throttle of the view's key handler). */
	private static void key(int code, int modifiers) throws Exception {
		// The focus request and the 150 ms pause come before each key, so key presses sent one
		// after another are spaced apart. Only KEY_PRESSED is sent, with no release or typed
		// event.
		onEdt(() -> canvas().requestFocusInWindow());
		Thread.sleep(150);
		onEdt(() -> {
			Component c = canvas();
			c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED));
			return null;
		});
		idle();
	}

	private static void waitPage(int nr) throws Exception {
		// getCurrentPage is 1-based, like waitPage's argument.
		waitUntil(() -> panel.getCurrentPage() == nr, 20000);
		idle();
	}

	private static int slider() throws Exception {
		// The first JSlider in the navigator panel is the zoom slider, as the zoom test compares
		// its value with panel.getZoom().
		return onEdt(() -> find(panel.getNavigator().getPanel(), JSlider.class, s -> true).getValue());
	}

	private static List<TextBlock> boxes(PageId pageId, String kind) {
		// The annotations are kept per page id and then per kind ("hit", "article", "entity"). A
		// missing page or kind gives a fresh empty list, so waitUntil can poll isEmpty before the
		// boxes have loaded.
		Map<String, List<TextBlock>> page = panel.annotations.get(pageId);
		return page == null || page.get(kind) == null ? new ArrayList<TextBlock>() : page.get(kind);
	}

	private static JPopupMenu shownPopup() throws Exception {
		// Polls for up to 10 s for a popup to show. An exception from the check counts as "not
		// yet".
		waitUntil(() -> {
			try {
				return onEdt(() -> popup()) != null;
			} catch (Exception e) {
				return false;
			}
		}, 10000);
		return onEdt(() -> popup());
	}

	private static JPopupMenu popup() {
		// Every open window is searched, not only the main frame, and the first showing popup
		// found is returned.
		for (Window w : Window.getWindows()) {
			JPopupMenu menu = find(w, JPopupMenu.class, m -> m.isShowing());
			if (menu != null) {
				return menu;
			}
		}
		return null;
	}

	private static List<String> itemTexts(JPopupMenu menu) {
		List<String> texts = new ArrayList<String>();
		// Only the direct JMenuItem children are collected, in menu order; separators and other
		// components are skipped.
		for (Component c : menu.getComponents()) {
			if (c instanceof JMenuItem) {
				texts.add(((JMenuItem) c).getText());
			}
		}
		return texts;
	}

	private static JMenuItem item(JPopupMenu menu, String key) {
		return find(menu, JMenuItem.class, i -> Messages.getString(key).equals(i.getText()));
	}

	private static String clipboardText() throws Exception {
		// The cast and getData throw when the clipboard holds no text, which the caller in
		// waitForClipboard treats as "not yet".
		return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	/** Waits until the clipboard holds text with the part (menu items copy in the background). */
	private static void waitForClipboard(String part) throws Exception {
		waitUntil(() -> {
			try {
				return clipboardText().contains(part);
			} catch (Exception e) {
				return false;
			}
		}, 10000);
	}

	private static JTree tree(String tabKey) throws Exception {
		return onEdt(() -> {
			javax.swing.JTabbedPane tabs = Viewer.getDocumentView().getNavigation().getTabs();
			// The tab is selected before the search, so the tree found is the one on the tab that
			// is showing.
			int index = tabs.indexOfTab(Messages.getString(tabKey));
			tabs.setSelectedIndex(index);
			return find(tabs.getComponentAt(index), JTree.class, t -> true);
		});
	}

	private static DefaultMutableTreeNode node(JTree tree, String label) throws Exception {
		// Up to 100 tries 100 ms apart, about 10 s, because the trees fill in the background.
		for (int i = 0; i < 100; i++) {
			DefaultMutableTreeNode found = onEdt(() -> {
				// getRowCount is read again on each pass, so children revealed by expanding a row
				// are expanded too. The matching pass that follows returns the first node, in
				// display order, whose label contains the text.
				for (int row = 0; row < tree.getRowCount(); row++) {
					tree.expandRow(row);
				}
				for (int row = 0; row < tree.getRowCount(); row++) {
					DefaultMutableTreeNode n = (DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent();
					if (n.toString().contains(label)) {
						return n;
					}
				}
				return null;
			});
			if (found != null) {
				return found;
			}
			Thread.sleep(100);
		}
		// Fails the test with the label that was not found.
		throw new AssertionError("no node " + label);
	}

	private static void select(JTree tree, DefaultMutableTreeNode node) throws Exception {
		onEdt(() -> {
			// Selecting the node's path fires the tree's selection listeners, which the tree tests
			// rely on to turn the page.
			tree.setSelectionPath(new TreePath(node.getPath()));
			return null;
		});
		idle();
	}

	// --- page navigation

	@Test
	public void toolbarComboAndKeysTurnThePagesWithinTheDocument() throws Exception {
		open("MB-2001", 1);
		click(toolbarButton("CImagePanel.nextpage"));
		waitPage(2);
		click(toolbarButton("CImagePanel.lastpage"));
		waitPage(4);
		click(toolbarButton("CImagePanel.previouspage"));
		waitPage(3);
		click(toolbarButton("CImagePanel.firstpage"));
		waitPage(1);
		// The combo box index is 0-based, so index 2 selects page 3, as the wait that follows
		// expects.
		onEdt(() -> {
			((ImageToolBar) panel.getNavigator()).pageComboBox.setSelectedIndex(2);
			return null;
		});
		waitPage(3);

		// End goes to the last page of MB-2001, page 4.
		key(KeyEvent.VK_END, 0);
		waitPage(4);
		// the page-range check: nothing after the last page
		key(KeyEvent.VK_PAGE_DOWN, InputEvent.CTRL_MASK);
		// No change is expected here, so there is no event to wait for. The fixed 300 ms pause
		// gives a wrong page turn time to happen before the page is checked.
		Thread.sleep(300);
		assertEquals(4, panel.getCurrentPage());
		key(KeyEvent.VK_HOME, 0);
		waitPage(1);
		// From page 1, Ctrl+Page Down turns to page 2 and Ctrl+Page Up turns back to page 1.
		key(KeyEvent.VK_PAGE_DOWN, InputEvent.CTRL_MASK);
		waitPage(2);
		key(KeyEvent.VK_PAGE_UP, InputEvent.CTRL_MASK);
		waitPage(1);
	}

	@Test
	public void scrollingPastThePageEdgeTurnsThePage() throws Exception {
		open("MB-2001", 2);
		onEdt(() -> {
			// At page width the page is taller than the view, so Page Down first scrolls within
			// the page before it turns it.
			panel.setZoomMode(ViewerControl.ZoomMode.FIT_WIDTH);
			return null;
		});
		// Up to 30 presses; the loop stops as soon as the current page is no longer 2.
		for (int i = 0; i < 30 && panel.getCurrentPage() == 2; i++) {
			key(KeyEvent.VK_PAGE_DOWN, 0);
		}
		waitPage(3);
		// Waits for page 3 to be loaded as the first page of the view, not just counted as
		// current.
		waitShown(page(3));
		// Up on the newly turned page 3 is expected to turn back to page 2.
		key(KeyEvent.VK_UP, 0);
		waitPage(2);
	}

	// --- zoom, rotation, two pages, colours, status bar

	@Test
	public void zoomByToolbarViewMenuAndCtrlWheelAndTheSliderFollows() throws Exception {
		open("MB-2001", 1);
		// Original size is a zoom of exactly 100, and the slider shows the same value.
		click(toolbarButton("CImagePanel.originalsize"));
		assertEquals(100, panel.getZoom());
		assertEquals(100, slider());

		onEdt(() -> {
			menuItem("CMenuBar.pagewidth").doClick();
			return null;
		});
		// The page-width zoom is read right after the menu click and serves as the reference for
		// the next step.
		int fitWidth = panel.getZoom();
		assertEquals(ViewerControl.ZoomMode.FIT_WIDTH, panel.getZoomMode());
		assertEquals(fitWidth, slider());

		click(toolbarButton("CImagePanel.topageheight"));
		// For this portrait page (1240 x 1754), fitting the height needs a smaller zoom than
		// fitting the width.
		assertTrue(panel.getZoom() < fitWidth);
		assertEquals(panel.getZoom(), slider());

		int before = panel.getZoom();
		onEdt(() -> {
			Component c = canvas();
			// A Ctrl wheel turn of -3 units, upwards, is expected to raise the zoom by 6, two
			// points per unit: a zoom of 60 would become 66.
			c.dispatchEvent(new MouseWheelEvent(c, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK,
					10, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -3));
			return null;
		});
		assertEquals(before + 6, panel.getZoom());
		assertEquals(before + 6, slider());

		onEdt(() -> {
			JSlider s = find(panel.getNavigator().getPanel(), JSlider.class, x -> true);
			// setValue alone is not enough: the drag event that follows makes the slider's mouse
			// handling apply the value to the zoom.
			s.setValue(150);
			s.dispatchEvent(new MouseEvent(s, MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false));
			return null;
		});
		assertEquals(150, panel.getZoom());
	}

	/**
	 * Joins the text of every label in the status bar, each followed by a space, so checks such as
	 * "90 " match a whole value at the end of a label.
	 */
	private static String statusText() throws Exception {
		return onEdt(() -> {
			StringBuilder text = new StringBuilder();
			for (javax.swing.JLabel l : findAll(panel.getStatusBar().getPanel(), javax.swing.JLabel.class, x -> true)) {
				text.append(l.getText()).append(' ');
			}
			return text.toString();
		});
	}

	@Test
	public void rotateByToolbarAndCtrlRCtrlL() throws Exception {
		open("MB-2001", 1);
		// The size before any rotation, kept to compare with after the turns.
		int width = panel.getCurrentView().getImageWidth();
		int height = panel.getCurrentView().getImageHeight();
		click(toolbarButton("CImagePanel.turnright"));
		// A quarter turn swaps the image's sides, so the new width is the old height.
		assertEquals(height, panel.getCurrentView().getImageWidth());
		assertTrue(statusText().contains("90 "));
		key(KeyEvent.VK_R, InputEvent.CTRL_MASK);
		assertTrue(statusText().contains("180 "));
		click(toolbarButton("CImagePanel.turnleft"));
		assertTrue(statusText().contains("90 "));
		key(KeyEvent.VK_L, InputEvent.CTRL_MASK);
		// The '>' before the 0 keeps this check from matching the "90 " or "180 " of the earlier
		// steps, which also end in "0 ".
		assertTrue(statusText().contains(">0 "));
		// Right, Ctrl+R (right), left and Ctrl+L (left) add up to no rotation, so the original
		// width returns.
		assertEquals(width, panel.getCurrentView().getImageWidth());
	}

	@Test
	public void twoPageViewShowsTheFacingPages() throws Exception {
		open("MB-2001", 2);
		// The same button switches the view on and off. The finally block clicks it again, so the
		// later tests get the single-page ImageViewer back.
		AbstractButton toggle = toolbarButton("CImagePanel.toggleOneTwoPageView");
		assertNotNull(toggle);
		click(toggle);
		try {
			assertTrue(panel.getCurrentView() instanceof PageViewPanel);
			// Opened at page 2, the facing pages are 2 on the left and 3 on the right.
			waitUntil(() -> Arrays.asList(page(2), page(3)).equals(panel.getCurrentView().getPageIds()), 20000);
		} finally {
			click(toggle);
		}
		assertTrue(panel.getCurrentView() instanceof ImageViewer);
	}

	@Test
	public void twoPageViewShowsTheLeftPagesTooltipsAndSizesThePanelToItsZoom() throws Exception {
		// the two-page view shows the tooltips of the search's hits (the search tab's boxes)
		onEdt(() -> {
			// The query provides the hit boxes, and showentities is switched on. The finally block
			// below switches both back.
			Viewer.getDocumentView().getNavigation().setQuery("Weimar");
			menuItem("CMenuBar.showentities").doClick();
			return null;
		});
		// The toggle is looked up before the try, so the finally block can always click it again.
		AbstractButton toggle = toolbarButton("CImagePanel.toggleOneTwoPageView");
		try {
			open("MB-2001", 2);
			click(toggle);
			waitUntil(() -> Arrays.asList(page(2), page(3)).equals(panel.getCurrentView().getPageIds()), 20000);
			// Waits until the navigation has loaded the block boxes of page 2, which include the
			// hits of the query.
			waitUntil(() -> Viewer.getDocumentView().getNavigation().getBlockBoxes(Arrays.asList(page(2))).get(page(2)) != null, 30000);

			// hovering a hit of the left page shows its tooltip, painted where it stands
			TextBlock hit = Viewer.getDocumentView().getNavigation().getBlockBoxes(Arrays.asList(page(2))).get(page(2)).get("hit").get(0);
			// The hover point is the centre of the hit's box, scaled by zoom / 100 into view
			// coordinates.
			onEdt(() -> {
				Component c = canvas();
				float f = panel.getZoom() * 1.0f / 100;
				Point p = new Point((int) ((hit.getX() + hit.getWidth() / 2) * f), (int) ((hit.getY() + hit.getHeight() / 2) * f));
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, p.x, p.y, 0, false));
				return null;
			});
			// Waits for up to 5 s for a showing editor pane inside the canvas. Its parent is the
			// tooltip, and the pixel just inside its top-left corner is checked.
			waitUntil(() -> {
				try {
					return onEdt(() -> find(canvas(), JEditorPane.class, e -> e.isShowing()) != null);
				} catch (Exception e) {
					return false;
				}
			}, 5000);
			Component tooltip = onEdt(() -> find(canvas(), JEditorPane.class, e -> e.isShowing()).getParent());
			// The mask drops the alpha byte, so only the red, green and blue parts are compared.
			assertEquals(0xfafa82, pagePixel(tooltip.getX() + 2, tooltip.getY() + 2) & 0xffffff);

			// right clicks zoom out down to 10 %, and the panel keeps the size of both pages at the zoom
			for (int i = 0; i < 25; i++) {
				// Each right click zooms out. The test expects 25 clicks to end with a zoom from
				// 10 up to 19.
				click(canvas(), MouseEvent.BUTTON3, 5, 5);
			}
			int zoom = panel.getZoom();
			assertTrue(zoom >= 10 && zoom < 20);
			// The expected width is the zoom times the width of two pages (2 x 1240) over 100,
			// plus 2, computed with integers. At a zoom of 10 that is 10 * 2480 / 100 + 2 = 250.
			assertEquals(zoom * (2 * 1240) / 100 + 2, canvas().getPreferredSize().width);

			// the first page stands alone on the right and takes the room of two
			PageId first = page(1);
			onEdt(() -> {
				Viewer.showDocumentPage(doc("MB-2001"), first);
				return null;
			});
			// Page 1 stands alone, as index 1, the right slot, of the view's page ids.
			waitUntil(() -> first.equals(panel.getCurrentView().getPageIds().get(1)), 20000);
			idle();
			// Alone, the first page still gets the width of two pages at the current zoom.
			assertEquals(panel.getZoom() * (2 * 1240) / 100 + 2, canvas().getPreferredSize().width);
		} finally {
			click(toggle);
			onEdt(() -> {
				menuItem("CMenuBar.showentities").doClick();
				Viewer.getDocumentView().getNavigation().setQuery("");
				return null;
			});
		}
	}

	@Test
	public void colourDialogAndGreyScaleChangeThePage() throws Exception {
		open("MB-2001", 1);
		// Ctrl+I opens the colour adjust dialog; a darker brightness darkens the white page
		later(() -> {
			Component c = canvas();
			c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), InputEvent.CTRL_MASK, KeyEvent.VK_I, 'i'));
		});
		ColorAdjustDialog dialog = waitForWindow(ColorAdjustDialog.class);
		// The colour of the margin before any change, kept to compare with afterwards.
		int white = pagePixel(20, 20);
		onEdt(() -> {
			// The first slider of the dialog is the brightness slider. Its MOUSE_RELEASED event
			// makes the dialog apply the value set just before it.
			JSlider brightness = findAll(dialog, JSlider.class, s -> true).get(0);
			brightness.setValue(-8);
			brightness.dispatchEvent(new MouseEvent(brightness, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 1, false));
			return null;
		});
		int dark = pagePixel(20, 20);
		// Compares only the lowest byte, the blue part, which must drop by more than 50.
		assertTrue((dark & 0xff) < (white & 0xff) - 50);
		onEdt(() -> {
			// Reset restores the exact earlier pixel, as the assertion after hiding the dialog
			// checks.
			find(dialog, AbstractButton.class, b -> Messages.getString("CAdjustImageDialog.reset").equals(b.getText())).doClick();
			dialog.setVisible(false);
			return null;
		});
		assertEquals(white, pagePixel(20, 20));

		// grey scale from the View menu: saturation -1, which turns a coloured image grey
		onEdt(() -> {
			menuItem("CMenuBar.greyscale").doClick();
			return null;
		});
		try {
			assertTrue(panel.isGreyScale());
			// A 2 x 2 image whose first pixel is pure red goes through the same filter with the
			// panel's current gains. Grey is then tested as red and blue differing by less than 3,
			// where pure red starts with 255 against 0.
			BufferedImage red = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
			red.setRGB(0, 0, 0xff0000);
			float[] gains = panel.getColorGains();
			ImageFilters.adjustYiq(red, gains[0], gains[1], gains[2]);
			int rgb = red.getRGB(0, 0);
			assertTrue(Math.abs(((rgb >> 16) & 0xff) - (rgb & 0xff)) < 3);
		} finally {
			// Grey scale is switched off again even when an assertion fails, as the last check
			// confirms.
			onEdt(() -> {
				menuItem("CMenuBar.greyscale").doClick();
				return null;
			});
		}
		assertFalse(panel.isGreyScale());
	}

	/** A pixel of the page view as it paints it (20, 20 is in the page's margin). */
	private static int pagePixel(int x, int y) throws Exception {
		// Paints the whole view into an off-screen image of its current size and reads one pixel
		// from it. The pixel is an RGB value with the alpha byte set.
		return onEdt(() -> {
			Component c = canvas();
			BufferedImage shot = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
			c.paint(shot.getGraphics());
			return shot.getRGB(x, y);
		});
	}

	@Test
	public void statusBarShowsSizeZoomAndRotationAndTheViewMenuHidesIt() throws Exception {
		open("MB-2001", 1);
		String text = statusText();
		// [1240,1754] is the pixel size of page 1 of MB-2001.
		assertTrue(text, text.contains("[1240,1754]"));
		assertTrue(text, text.contains(panel.getZoom() + "%"));
		// The status bar item is a toggle: the first click hides the bar and the second shows it
		// again.
		JMenuItem item = menuItem("CMenuBar.statusBar");
		onEdt(() -> {
			item.doClick();
			return null;
		});
		assertFalse(panel.getStatusBar().getPanel().isVisible());
		onEdt(() -> {
			item.doClick();
			return null;
		});
		assertTrue(panel.getStatusBar().getPanel().isVisible());
	}

	// --- boxes

	@Test
	public void hitsArticlesAndEntitiesArePaintedWithTooltips() throws Exception {
		// opened from a hit of the search for "Weimar": the hits are painted without a tree selection
		onEdt(() -> {
			// The query is set before the page is opened, so the hits are painted without a
			// selection in any tree.
			Viewer.getDocumentView().getNavigation().setQuery("Weimar");
			return null;
		});
		open("MB-2001", 1);
		// Waits up to 30 s for page 1's hit boxes to load.
		waitUntil(() -> !boxes(page(1), "hit").isEmpty(), 30000);

		onEdt(() -> {
			// Switches on the article colouring and the entities; the finally block switches them
			// off and clears the query.
			menuItem("CMenuBar.colorarticles").doClick();
			menuItem("CMenuBar.showentities").doClick();
			return null;
		});
		try {
			assertTrue(panel.isOverlayShown() && panel.isHighlightShown());
			// the next page: its hits, its articles and its entities
			click(toolbarButton("CImagePanel.nextpage"));
			waitShown(page(2));
			// Article and entity boxes load separately, so the wait covers both kinds, while the
			// hits of page 2 are only asserted.
			waitUntil(() -> !boxes(page(2), "article").isEmpty() && !boxes(page(2), "entity").isEmpty(), 30000);
			assertFalse(boxes(page(2), "hit").isEmpty());

			// hovering an entity shows its tooltip
			TextBlock entity = boxes(page(2), "entity").stream().filter(b -> b.getText().contains("Thurn")).findFirst().get();
			// Hovers the centre of the entity's box, the same way the two-page test hovers a hit.
			onEdt(() -> {
				Component c = canvas();
				float f = panel.getZoom() * 1.0f / 100; // el.viewer.image.scale of the stand-in is 1.0
				Point p = new Point((int) ((entity.getX() + entity.getWidth() / 2) * f), (int) ((entity.getY() + entity.getHeight() / 2) * f));
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, p.x, p.y, 0, false));
				return null;
			});
			waitUntil(() -> {
				try {
					// Waits for a tooltip pane whose text holds the entity's full name.
					return onEdt(() -> find(canvas(), JEditorPane.class, e -> e.getText().contains("Thurn und Taxis")) != null);
				} catch (Exception e) {
					return false;
				}
			}, 5000);
		} finally {
			onEdt(() -> {
				menuItem("CMenuBar.colorarticles").doClick();
				menuItem("CMenuBar.showentities").doClick();
				Viewer.getDocumentView().getNavigation().setQuery("");
				return null;
			});
		}
	}

	@Test
	public void aDeniedPageShowsTheAccessDeniedImage() throws Exception {
		open("MB-2001", 3);
		click(toolbarButton("CImagePanel.lastpage"));
		// Page 4 is denied. The wait that follows expects a null first page id and the width of
		// the denied image plus 4, instead of the page's 1240.
		waitPage(4);
		// access_denied.png (300 x 420) instead of the page (1240 x 1754)
		waitUntil(() -> panel.getCurrentView().getPageIds().get(0) == null
				&& panel.getCurrentView().getImageWidth() == 300 + 4, 20000);
	}

	// --- left tabs

	@Test
	public void aClickOnAThumbnailOpensThePage() throws Exception {
		open("MB-2001", 1);
		// The thumbnail cell is matched by its page id, not by its position in the list.
		ThumbnailCell cell = onEdt(() -> find(Viewer.getDocumentView().getNavigation().getPanel(), ThumbnailCell.class,
				c -> page(3).equals(c.getPageId())));
		click(cell);
		waitShown(page(3));
		assertEquals(3, panel.getCurrentPage());
	}

	@Test
	public void theChapterTreeOpensTheChaptersPage() throws Exception {
		// Page 1 of the chronicle MB-1001; the chapter "Die Eisenbahn" is expected to begin on
		// page 5.
		open("MB-1001", 1);
		JTree tree = tree("CViewer.chapter");
		select(tree, node(tree, "Die Eisenbahn"));
		waitPage(5);
	}

	@Test
	public void theArticleTreeOpensTheArticle() throws Exception {
		// Opened at page 3, selecting the article turns the view to page 1 and sets the article
		// id.
		open("MB-2001", 3);
		JTree tree = tree("CBrowsePanel.article");
		select(tree, node(tree, "Goethe auf der Durchreise"));
		waitUntil(() -> panel.getArticleId() != null && page(1).equals(panel.getPageId()), 20000);
	}

	@Test
	public void theSearchTabListsTheHitsPerPageAndAClickOpensThePageWithTheHit() throws Exception {
		open("MB-2001", 1);
		// Called only to select the search tab; the tree it returns is not used.
		tree("CBrowsePanel.search");
		onEdt(() -> {
			// The showing text field is the search tab's query field; postActionEvent starts the
			// search as Enter would.
			JTextField query = find(Viewer.getDocumentView().getNavigation().getPanel(), JTextField.class, f -> f.isShowing());
			query.setText("Poststraße");
			query.postActionEvent();
			return null;
		});
		// the hits of page 2 under its page node
		DefaultMutableTreeNode[] hit = new DefaultMutableTreeNode[1];
		JTree[] hits = new JTree[1];
		waitUntil(() -> {
			try {
				hits[0] = onEdt(() -> find(Viewer.getDocumentView().getNavigation().getPanel(), JTree.class, t -> t.isShowing()));
				hit[0] = hits[0] == null ? null : onEdt(() -> {
					// Rows are expanded while they are scanned, and getRowCount is read again on
					// each pass, so the hit nodes below the page nodes come into view. The first
					// HighlightNode found is returned.
					for (int row = 0; row < hits[0].getRowCount(); row++) {
						hits[0].expandRow(row);
						Object n = hits[0].getPathForRow(row).getLastPathComponent();
						if (n instanceof de.lanvibex.mybib.ui.tree.HighlightNode) {
							return (DefaultMutableTreeNode) n;
						}
					}
					return null;
				});
				return hit[0] != null;
			} catch (Exception e) {
				return false;
			}
		}, 20000);
		// The first hit of "Poststraße" belongs to page 2.
		assertEquals(page(2), ((de.lanvibex.mybib.ui.tree.HighlightNode) hit[0]).getPageId());
		// the search has ended when its hits are painted: the tree's refresh at its end drops an earlier selection
		waitUntil(() -> boxes(page(2), "hit").size() >= 1, 20000);
		idle();
		// Selecting the hit node opens its page, and its hit boxes are then expected on that page.
		select(hits[0], hit[0]);
		waitShown(page(2));
		waitUntil(() -> boxes(page(2), "hit").size() >= 1, 20000);
	}

	// --- context menus

	@Test
	public void thePageMenuOfAThumbnailCopiesTextImageAndUrl() throws Exception {
		open("MB-2001", 1);
		ThumbnailCell cell = onEdt(() -> find(Viewer.getDocumentView().getNavigation().getPanel(), ThumbnailCell.class,
				c -> page(2).equals(c.getPageId())));
		// A right click on the thumbnail of page 2 opens the page menu.
		click(cell, MouseEvent.BUTTON3, 10, 10);
		JPopupMenu menu = shownPopup();
		assertTrue(itemTexts(menu).containsAll(Arrays.asList(Messages.getString("CPagePopupMenu.copyPageText"),
				Messages.getString("CPagePopupMenu.copyPageImage"), Messages.getString("CPagePopupMenu.copyUrl"),
				Messages.getString("CPagePopupMenu.print"), Messages.getString("CPagePopupMenu.showMetadata"))));
		onEdt(() -> {
			// The menu is hidden first; the items still work through doClick.
			menu.setVisible(false);
			item(menu, "CPagePopupMenu.copyPageText").doClick();
			return null;
		});
		// The copied page text is checked at once, without waiting, unlike the article and chapter
		// text copies.
		assertTrue(clipboardText().contains("Poststraße"));
		onEdt(() -> {
			item(menu, "CPagePopupMenu.copyUrl").doClick();
			return null;
		});
		// The copied address ends with the document and the 1-based page number.
		assertTrue(clipboardText(), clipboardText().endsWith("/open/MB-2001/pageNr/2"));
		onEdt(() -> {
			item(menu, "CPagePopupMenu.copyPageImage").doClick();
			return null;
		});
		// The image copy is waited for, up to 20 s.
		waitUntil(() -> Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.imageFlavor), 20000);
	}

	@Test
	public void theArticleMenuShowsItsMetadataCopiesTheArticleAndOffersRis() throws Exception {
		open("MB-2001", 1);
		JTree tree = tree("CBrowsePanel.article");
		DefaultMutableTreeNode article = node(tree, "Goethe auf der Durchreise");
		select(tree, article);
		// Gives the selection time to take effect before the right click, so the menu belongs to
		// the selected article.
		Thread.sleep(500);
		idle();
		click(tree, MouseEvent.BUTTON3, 10, 10);
		JPopupMenu menu = shownPopup();
		assertNotNull(item(menu, "CArticlePopupMenu.copyArticleText"));
		// The RIS item is found by part of its text, not by a message key.
		assertTrue(itemTexts(menu).stream().anyMatch(t -> t.contains("RIS")));
		// Show metadata: the extra data of the article's chapter (the chapter of the same id)
		later(() -> {
			menu.setVisible(false);
			// The metadata item of this menu carries the chapter menu's text key.
			item(menu, "CChapterPopupMenu.showMetadata").doClick();
		});
		MetadataDialog metadata = waitForWindow(MetadataDialog.class);
		String html = onEdt(() -> find(metadata, JEditorPane.class, p -> true).getText());
		// The dialog's HTML must hold the article's author and a "First page" entry.
		assertTrue(html, html.contains("Berger, Anna") && html.contains("First page"));
		onEdt(() -> {
			// The dialog is closed before the article text is copied; the copy is done in the
			// background, so the clipboard is polled.
			metadata.dispose();
			item(menu, "CArticlePopupMenu.copyArticleText").doClick();
			return null;
		});
		waitForClipboard("Goethe auf der Durchreise in Lindenau");
	}

	@Test
	public void theChapterMenuCopiesTheChapterAndOffersRis() throws Exception {
		open("MB-1001", 1);
		JTree tree = tree("CViewer.chapter");
		// After the chapter is selected and its page 5 is shown, the right click on the tree opens
		// the chapter menu.
		select(tree, node(tree, "Die Eisenbahn"));
		waitPage(5);
		click(tree, MouseEvent.BUTTON3, 10, 10);
		JPopupMenu menu = shownPopup();
		assertNotNull(item(menu, "CChapterPopupMenu.copyUrl"));
		assertNotNull(item(menu, "CChapterPopupMenu.showRisMetadata"));
		onEdt(() -> {
			menu.setVisible(false);
			item(menu, "CChapterPopupMenu.copyChapterText").doClick();
			return null;
		});
		// The chapter text is copied in the background, so the clipboard is polled for a part of
		// it.
		waitForClipboard("Eisenbahn");
	}
}
