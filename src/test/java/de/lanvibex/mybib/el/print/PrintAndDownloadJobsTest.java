/*
 * Drives the viewer's print, PDF download, text download, metadata and RIS dialogs through Swing
 * as a user would, on document MB-1001. A single class-wide setup registers a PostScript stream
 * printer and waits for the page view. Each test opens a dialog from a toolbar button or menu item
 * with open. It works the controls on the event thread through onEdt or later, and polls with
 * waitUntil for a completion label. Then it checks the written file, the last logged event or the
 * clipboard. All tests share the viewer, the printer's output file and StandinEventService.LOGGED,
 * so print state carries from one step to the next.
 */
package de.lanvibex.mybib.el.print;

import static de.lanvibex.mybib.el.viewer.ViewerHarness.find;
import static de.lanvibex.mybib.el.viewer.ViewerHarness.findAll;
import static de.lanvibex.mybib.el.viewer.ViewerHarness.later;
import static de.lanvibex.mybib.el.viewer.ViewerHarness.onEdt;
import static de.lanvibex.mybib.el.viewer.ViewerHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.BeforeClass;
import org.junit.Test;

import de.lanvibex.mybib.el.document2.DocumentPrintEvent;
import de.lanvibex.mybib.el.viewer.Messages;
import de.lanvibex.mybib.el.viewer.Viewer;
import de.lanvibex.mybib.el.viewer.ViewerHarness;
import de.lanvibex.mybib.standin.StandinEventService;

/**
 * Print, PDF download, text download, metadata, metadata list and RIS export as a user runs them from
 * the page view of "Chronik der Stadt Lindenau" (MB-1001, 5 pages, print limit 4 pages per user) against
 * the stand-in server. The printer is a javax.print stream service writing PostScript to a file.
 */
public class PrintAndDownloadJobsTest {

	/**
	 * The stream print service is handed one FileOutputStream on this file for the whole class, so
	 * the PostScript of every job goes into it and page counts are read from the file as a whole.
	 */
	private static File printed;
	/**
	 * Kept so choosePrinter can pick this service in the dialog's printer list by matching its
	 * name.
	 */
	private static StreamPrintService printer;

	@BeforeClass
	public static void start() throws Exception {
		printed = File.createTempFile("printed", ".ps");
		// Takes the first factory that turns a Pageable into PostScript and binds its service to
		// the output file.
		final StreamPrintService service = printer = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
				DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript")[0]
				.getPrintService(new FileOutputStream(printed));
		// With this lookup registered, the print dialogs list the file-writing service among the
		// printers they offer.
		PrintServiceLookup.registerServiceProvider(new PrintServiceLookup() {
			public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
				return new PrintService[] { service };
			}

			public PrintService[] getPrintServices() {
				return new PrintService[] { service };
			}

			public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
				return new MultiDocPrintService[0];
			}

			// The lookup names no default printer, so each test selects the service itself through
			// choosePrinter.
			public PrintService getDefaultPrintService() {
				return null;
			}
		});
		// Starts the viewer with the argument that opens MB-1001 at start-up.
		ViewerHarness.start("open=MB-1001");
		// Polls for up to 60 s until a document view exists and its viewer reports a current page
		// id.
		waitUntil(() -> Viewer.getDocumentView() != null && Viewer.getDocumentView().getViewer().getPageId() != null,
				60000);
		// the page view's toolbar comes after the page
		waitUntil(() -> command(Viewer.getMainFrame(), "showmetadata") != null
				&& command(Viewer.getMainFrame(), "showmetadata").isShowing(), 60000);
		// The pause and idle let the viewer settle before the first test clicks anything.
		Thread.sleep(1000);
		ViewerHarness.idle();
	}

	@Test
	public void printChapterSendsItsPagesToThePrinterAndLogsThemAndTheLimitHoldsForCtrlP() throws Exception {
		// the chapter "Handwerk und Handel" (pages 3-4) from the chapter tree's menu: its pages come preselected
		JDialog dialog = open(chapterMenuItem(Messages.getString("CChapterPopupMenu.print")));
		choosePrinter(dialog);
		// OK goes through later, as in open, and the test then polls for the success text instead
		// of waiting on the click.
		later(() -> command(dialog, "ok").doClick());
		waitUntil(() -> label(dialog, Messages.getString("CPrintDialog.printingcompletedsuccessfully")) != null, 60000);
		onEdt(() -> { command(dialog, "close").doClick(); return null; });

		// ISO-8859-1 maps every byte to one char, so binary parts of the PostScript cannot break
		// the decoding; two "%%Page: " markers split the text into three pieces, hence the minus
		// one.
		String postscript = new String(Files.readAllBytes(printed.toPath()), StandardCharsets.ISO_8859_1);
		assertEquals(2, postscript.split("%%Page: ").length - 1);
		// The newest entry of LOGGED is taken as this print's event; its from and to fields must
		// be 3 and 4.
		DocumentPrintEvent event = (DocumentPrintEvent) StandinEventService.LOGGED.get(StandinEventService.LOGGED.size() - 1);
		assertEquals("3", event.getFields().get(DocumentPrintEvent.COL_FROM));
		assertEquals("4", event.getFields().get(DocumentPrintEvent.COL_TO));

		// 2 pages printed of the 4 the user may print: all 5 pages are refused, nothing is logged; refused
		// pages don't count against the session's 20, so after 4 such tries the current page still prints
		int logged = StandinEventService.LOGGED.size();
		for (int i = 0; i < 4; i++) {
			// The Ctrl+P item is found by its accelerator's key code alone; the modifiers are not
			// checked.
			JDialog again = open(menuItem(m -> m.getAccelerator() != null && m.getAccelerator().getKeyCode() == KeyEvent.VK_P));
			later(() -> command(again, "ok").doClick());
			// The refusal appears in its own window, which is searched among all showing windows
			// by its message text.
			waitUntil(() -> window(w -> label(w, Messages.getString("CPrintDialog.missingRight")) != null) != null, 20000);
			onEdt(() -> {
				Window message = window(w -> label(w, Messages.getString("CPrintDialog.missingRight")) != null);
				// The message window is only hidden, after which the print dialog itself is
				// cancelled.
				message.setVisible(false);
				return null;
			});
			onEdt(() -> { command(again, "cancel").doClick(); return null; });
		}
		// No refused try may add an event to LOGGED.
		assertEquals(logged, StandinEventService.LOGGED.size());

		// A fifth Ctrl+P with "current page" chosen must still print.
		JDialog page = open(menuItem(m -> m.getAccelerator() != null && m.getAccelerator().getKeyCode() == KeyEvent.VK_P));
		choosePrinter(page);
		onEdt(() -> { button(page, Messages.getString("CPrintDialog.currentpage")).doClick(); return null; });
		later(() -> command(page, "ok").doClick());
		waitUntil(() -> label(page, Messages.getString("CPrintDialog.printingcompletedsuccessfully")) != null, 60000);
		onEdt(() -> { command(page, "close").doClick(); return null; });
	}

	/**
	 * Finds the combo box whose first entry is a PrintDialog.PrinterItem and selects the entry
	 * whose text equals the service name. If several match, the last one stays selected; if none
	 * does, the selection is left as it was.
	 */
	private static void choosePrinter(JDialog dialog) throws Exception {
		onEdt(() -> {
			JComboBox printers = find(dialog, JComboBox.class, c -> c.getItemCount() > 0
					&& c.getItemAt(0) instanceof PrintDialog.PrinterItem);
			for (int i = 0; i < printers.getItemCount(); i++) {
				if (printers.getItemAt(i).toString().equals(printer.getName())) {
					printers.setSelectedIndex(i);
				}
			}
			return null;
		});
	}

	@Test
	public void pdfDownloadFromTheToolbarSavesTheChosenPagesWhereTheUserSays() throws Exception {
		// The file lies in a fresh folder, so the next dialog's offered path can be predicted from
		// it.
		File target = new File(Files.createTempDirectory("pdf").toFile(), "chronik.pdf");
		JDialog dialog = open(command(Viewer.getMainFrame(), "download"));
		onEdt(() -> {
			// The first text field found in the dialog is taken as the target path.
			find(dialog, JTextField.class, f -> true).setText(target.getPath());
			button(dialog, Messages.getString("CPrintDialog.allpages")).doClick();
			command(dialog, "ok").doClick();
			return null;
		});
		waitUntil(() -> label(dialog, Messages.getString("CDownloadDialog.finished")) != null, 60000);
		onEdt(() -> { command(dialog, "close").doClick(); return null; });

		// PDFBox opens the written file; 5 pages means all pages of the document were saved.
		try (PDDocument pdf = PDDocument.load(target)) {
			assertEquals(5, pdf.getNumberOfPages());
		}

		// the next download is offered in the same folder under the document's name, not over this file
		JDialog next = open(command(Viewer.getMainFrame(), "download"));
		// A second dialog is opened only to read the path it offers, then cancelled.
		String offered = onEdt(() -> find(next, JTextField.class, f -> true).getText());
		onEdt(() -> { command(next, "cancel").doClick(); return null; });
		assertEquals(new File(target.getParentFile(), "MB-1001.pdf").getAbsolutePath(), offered);
	}

	@Test
	public void textDownloadFromTheToolbarWritesTheChosenPagesTextAsUtf8() throws Exception {
		// A fresh folder keeps the written file apart from other runs.
		File target = new File(Files.createTempDirectory("text").toFile(), "chronik.txt");
		// a cancelled dialog leaves the offered path as it was
		JDialog cancelled = open(command(Viewer.getMainFrame(), "downloadtext"));
		String first = onEdt(() -> find(cancelled, JTextField.class, f -> true).getText());
		onEdt(() -> { command(cancelled, "cancel").doClick(); return null; });
		JDialog dialog = open(command(Viewer.getMainFrame(), "downloadtext"));
		assertEquals(first, onEdt(() -> find(dialog, JTextField.class, f -> true).getText()));
		onEdt(() -> {
			find(dialog, JTextField.class, f -> true).setText(target.getPath());
			button(dialog, Messages.getString("CPrintDialog.pagesfrom")).doClick();
			// The two combo boxes with 5 entries are taken as the page range choosers; indexes 2
			// and 3 are pages 3 and 4, counted from zero.
			List<JComboBox> pages = findAll(dialog, JComboBox.class, c -> c.getItemCount() == 5);
			pages.get(0).setSelectedIndex(2);
			pages.get(1).setSelectedIndex(3);
			command(dialog, "ok").doClick();
			return null;
		});
		waitUntil(() -> label(dialog, Messages.getString("CDownloadTextDialog.finished")) != null, 60000);
		onEdt(() -> { command(dialog, "close").doClick(); return null; });

		// Decoding as UTF-8 makes the umlauts and ß in the expected sentences match only if the
		// file was written in that encoding.
		String text = new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("Der Wohlstand der Stadt beruhte auf dem Handwerk. Bäcker"));
		assertTrue(text, text.contains("Die Tuchmacher bildeten die größte Zunft der Stadt."));
		// Text from outside the chosen range must be absent.
		assertTrue(text, !text.contains("Lindenau liegt an einer Furt"));
	}

	@Test
	public void metadataListFromTheToolbarShowsTheConfiguredFields() throws Exception {
		JDialog dialog = open(command(Viewer.getMainFrame(), "showmetadata"));
		// label also searches text components, so both the field name and its value are found
		// wherever the dialog shows them.
		assertTrue(label(dialog, "Shelf mark") != null);
		assertTrue(label(dialog, "Hist 4° 112") != null);
		onEdt(() -> { command(dialog, "okay").doClick(); return null; });
	}

	@Test
	public void metadataAndRisFromTheChapterMenuShowTheConfiguredFields() throws Exception {
		JDialog metadata = open(chapterMenuItem(Messages.getString("CChapterPopupMenu.showMetadata")));
		// The chapter metadata is read as the HTML text of the dialog's editor pane.
		String html = onEdt(() -> find(metadata, JEditorPane.class, p -> true).getText());
		assertTrue(html, html.contains("Keywords") && html.contains("Tuchmacher; Messe"));
		// This dialog is disposed directly instead of through a button.
		onEdt(() -> { metadata.dispose(); return null; });

		JDialog ris = open(chapterMenuItem(Messages.getString("CChapterPopupMenu.showRisMetadata")));
		onEdt(() -> { command(ris, "copytoclipboard").doClick(); return null; });
		// The copy button must have put plain text on the system clipboard; RIS lines have the
		// form "TI  - ", a tag, two spaces, a dash and a space.
		String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertTrue(copied, copied.contains("TI  - Chronik der Stadt Lindenau"));
		assertTrue(copied, copied.contains("AU  - Hartmann, Friedrich"));
	}

	// ------------------------------------------------------------------ helpers

	/** Clicks the button (it opens a modal dialog) and returns the dialog that shows. */
	private static JDialog open(AbstractButton button) throws Exception {
		// The click goes through later because the dialog it opens is modal; the test thread then
		// polls for it.
		later(() -> button.doClick());
		AtomicReference<JDialog> found = new AtomicReference<JDialog>();
		waitUntil(() -> {
			// Takes the first showing JDialog with a non-empty content pane, so a dialog whose
			// parts are not yet added is not returned.
			found.set((JDialog) window(w -> w instanceof JDialog && w.isShowing() && !(((JDialog) w).getContentPane()
					.getComponentCount() == 0)));
			return found.get() != null;
		}, 60000);
		// The pause and idle let the dialog finish its layout before the caller touches its
		// components.
		Thread.sleep(500);
		ViewerHarness.idle();
		return found.get();
	}

	/** The item of the chapter tree's context menu, for the second chapter (pages 3-4), as a right click opens it. */
	private static JMenuItem chapterMenuItem(String text) throws Exception {
		return onEdt(() -> {
			// The chapter tree is the JTree whose row 1 holds a node of class ChapterNode; row 1
			// is the second chapter.
			JTree tree = find(Viewer.getMainFrame(), JTree.class,
					t -> t.getRowCount() > 1 && t.getPathForRow(1).getLastPathComponent().getClass().getSimpleName()
							.equals("ChapterNode"));
			JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, tree);
			// Selects the tab that holds the tree, so the tree is showing and its row bounds are
			// valid.
			for (int i = 0; i < tabs.getTabCount(); i++) {
				if (SwingUtilities.isDescendingFrom(tree, tabs.getComponentAt(i))) {
					tabs.setSelectedIndex(i);
				}
			}
			tabs.validate();
			tree.setSelectionRow(1);
			java.awt.Rectangle row = tree.getRowBounds(1);
			// Sends a right click with the popup trigger flag set, 5 pixels into row 1, so the
			// tree opens its context menu.
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
					row.x + 5, row.y + 5, 1, true, MouseEvent.BUTTON3));
			// Only an item that is showing counts, so a hidden copy of the same text is skipped.
			return menuItem(m -> text.equals(m.getText()) && m.isShowing());
		});
	}

	/** The item of a showing popup menu, else of the main window's menu bar, that the test accepts. */
	private static JMenuItem menuItem(Predicate<JMenuItem> test) {
		// Searches every window's component tree first, which includes any open popup. Items of a
		// closed menu belong to no window, so the menu bar is then walked through its MenuElement
		// tree.
		for (Window window : Window.getWindows()) {
			JMenuItem item = find(window, JMenuItem.class, test);
			if (item != null) {
				return item;
			}
		}
		return menuItem(Viewer.getMainFrame().getJMenuBar(), test);
	}

	private static JMenuItem menuItem(MenuElement element, Predicate<JMenuItem> test) {
		// Depth-first search that returns the first match; a JMenu is never returned itself, but
		// its children are searched.
		if (element instanceof JMenuItem && !(element instanceof JMenu) && test.test((JMenuItem) element)) {
			return (JMenuItem) element;
		}
		for (MenuElement child : element.getSubElements()) {
			JMenuItem item = menuItem(child, test);
			if (item != null) {
				return item;
			}
		}
		return null;
	}

	private static Window window(Predicate<Window> test) {
		// Returns the first showing window that passes the test, in the order Window.getWindows
		// gives, or null.
		for (Window window : Window.getWindows()) {
			if (window.isShowing() && test.test(window)) {
				return window;
			}
		}
		return null;
	}

	private static AbstractButton command(Component root, String command) {
		// Matches the action command exactly, so it is independent of the language the button text
		// is in.
		return find(root, AbstractButton.class, b -> command.equals(b.getActionCommand()));
	}

	private static AbstractButton button(Component root, String text) {
		return find(root, AbstractButton.class, b -> text.equals(b.getText()));
	}

	private static Component label(Component root, String text) {
		// Looks first for a JLabel whose text contains the given text, then for any text component
		// that contains it; null if neither exists.
		Component found = find(root, JLabel.class, l -> l.getText() != null && l.getText().contains(text));
		return found != null ? found : find(root, JTextComponent.class, t -> t.getText().contains(text));
	}
}
