/*
 * Runs the whole-program jobs against one viewer started once for the class. Name-ascending method
 * order makes the a_ to g_ prefixes fix the sequence, which matters because the last test closes
 * the main frame and ends the program. Menu items are found by their localised text through
 * JobDriver, and clicks that open dialogs are queued with later so the test thread can wait for
 * the window. The language the language test stores is removed again after the class.
 */
package de.lanvibex.mybib.el.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.PropertyResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import de.lanvibex.mybib.cache.RepositoryCache;
import de.lanvibex.mybib.dialogs.AboutDialog;
import de.lanvibex.mybib.dialogs.HelpDialog;
import de.lanvibex.mybib.dialogs.LicenseDialog;
import de.lanvibex.mybib.dialogs.SystemInfoBox;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.laf.TitledEntry;
import de.lanvibex.mybib.plugin.ServiceLocator;
import de.lanvibex.mybib.util.Settings;

/** The viewer's jobs after a plain start: terms of use, help, language, window modes, home page, .mel files, close box. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ViewerJobsTest {

	@BeforeClass
	public static void start() throws Exception {
		ViewerHarness.start();
	}

	@AfterClass
	public static void forgetLanguage() {
		// Removes the language preference written by the language test, so the choice does not
		// carry over to the next run.
		Preferences.userRoot().node("/lanvibex/mybib/el/viewer").remove("language");
	}

	/** Opens the dialog of the menu item and returns it, closed again after the texts are read. */
	private static String dialogText(String item, Class<? extends Window> type) throws Exception {
		JMenuItem menuItem = ViewerHarness.onEdt(() -> JobDriver.menuItem(Messages.getString(item)));
		// The click is queued rather than awaited, so the test thread is free to wait for the
		// dialog window. The dialog's text is then read on the event dispatch thread and the
		// dialog disposed.
		ViewerHarness.later(menuItem::doClick);
		Window dialog = ViewerHarness.waitForWindow(type);
		String text = ViewerHarness.onEdt(() -> JobDriver.text(dialog));
		ViewerHarness.onEdt(() -> {
			dialog.dispose();
			return null;
		});
		return text;
	}

	@Test
	public void a_termsOfUseShowTheLicenceTextAgain() throws Exception {
		String shown = dialogText("CMenuBar.showtermsofuse", LicenseDialog.class);
		String licence = ViewerHarness.onEdt(() -> {
			// The plugin's licence HTML is rendered in a fresh editor pane to get its plain text,
			// which the dialog's text must contain.
			JEditorPane pane = new JEditorPane("text/html",
					((TitledEntry) ServiceLocator.getInstance().getPluginByType(TitledEntry.class)).getLicenseText());
			return pane.getDocument().getText(0, pane.getDocument().getLength());
		});
		// The length check keeps the containment check from passing on a short or empty licence.
		assertTrue(licence.trim().length() > 100);
		assertTrue(shown.contains(licence.trim()));
	}

	@Test
	public void b_helpShowsShortcutsSystemInformationAndAbout() throws Exception {
		assertTrue(dialogText("CMenuBar.programcontrol", HelpDialog.class).contains("Ctrl+Q"));
		assertTrue(dialogText("CMenuBar.showsysteminfotext", SystemInfoBox.class).contains(System.getProperty("java.version")));
		assertTrue(dialogText("CMenuBar.about", AboutDialog.class).contains(System.getProperty("context.url")));
	}

	@Test
	public void c_choosingALanguageSwitchesTheTextsAndIsRemembered() throws Exception {
		PropertyResourceBundle german;
		// The German texts are read straight from the bundle, so the check does not depend on the
		// viewer's own message lookup.
		try (InputStream in = Viewer.class.getResourceAsStream("messages_de.properties")) {
			german = new PropertyResourceBundle(in);
		}
		// The German item is looked up by its display name in the current language, before the
		// language is switched.
		JMenuItem deItem = ViewerHarness.onEdt(() -> JobDriver.menuItem(Messages.getString("CLanguagePack.languageDisplayName.de")));
		ViewerHarness.onEdt(() -> JobDriver.menuItem("English"));
		ViewerHarness.onEdt(() -> {
			deItem.doClick();
			return null;
		});
		// The first menu's title is read while German is active. The switch back to English
		// happens before any assertion, so a failure does not leave the shared viewer in German.
		String fileMenu = ViewerHarness.onEdt(() -> Viewer.getMenuManager().getMenuBar().getMenu(0).getText());
		ViewerHarness.onEdt(() -> {
			JobDriver.menuItem("English").doClick();
			return null;
		});

		assertTrue(fileMenu, fileMenu.contains(german.getString("CMenuBar.file")));
		// The stored preference reflects the last choice, English.
		assertEquals("en", Preferences.userRoot().node("/lanvibex/mybib/el/viewer").get("language", null));
	}

	@Test
	public void d_windowAndDesktopModeShowThePageAlone() throws Exception {
		DocumentId documentId = Viewer.getInstance().getRepositoryService().getDocumentId("MB-1001");
		ViewerHarness.onEdt(() -> {
			Viewer.showDocument(documentId);
			return null;
		});
		ViewerHarness.idle();
		// Desktop mode makes the frame undecorated. The mode is set back to NONE before the
		// assertions, so the frame is restored even when a check fails.
		Viewer.setWindowMode(Viewer.WindowMode.DESKTOP);
		ViewerHarness.idle();
		boolean desktop = Viewer.getMainFrame().isUndecorated();
		Viewer.setWindowMode(Viewer.WindowMode.NONE);
		ViewerHarness.idle();

		assertTrue(desktop);
		assertFalse(Viewer.getMainFrame().isUndecorated());
	}

	@Test
	public void e_ctrlHShowsTheHomePage() throws Exception {
		JMenuItem home = ViewerHarness.onEdt(() -> JobDriver.menuItem(Messages.getString("CMenuBar.homepage")));
		// The home page item must carry Ctrl+H as its shortcut.
		assertEquals(KeyStroke.getKeyStroke("ctrl H"), home.getAccelerator());
		ViewerHarness.onEdt(() -> {
			home.doClick();
			return null;
		});
		ViewerHarness.idle();
		// The home page counts as shown when a visible button whose text contains the localised
		// browse text is present.
		AbstractButton browse = ViewerHarness.onEdt(() -> ViewerHarness.find(Viewer.getMainFrame(), AbstractButton.class,
				b -> b.isShowing() && b.getText() != null && b.getText().contains(Messages.getString("CMainPanel.browse"))));
		assertTrue(browse != null);
	}

	@Test
	public void f_openingAMelFileShowsItsPage() throws Exception {
		File mel = File.createTempFile("open", ".mel");
		// Page 3 of MB-1001 is index 2 of its page list.
		openMel(mel, System.getProperty("context.url"), 3);
		DocumentId documentId = Viewer.getInstance().getRepositoryService().getDocumentId("MB-1001");
		List<PageId> pages = RepositoryCache.getPageIds(documentId);
		ViewerHarness.waitUntil(() -> pages.get(2).equals(Viewer.getDocumentView().getViewer().getPageId()), 30000);

		// a file of another address restarts the viewer on it; the frame keeps one close listener
		int closeListeners = Viewer.getMainFrame().getWindowListeners().length;
		// The same address with one trailing slash removed counts as another address and restarts
		// the viewer on it.
		String other = System.getProperty("context.url").replaceAll("/$", "");
		openMel(mel, other, 5);
		ViewerHarness.waitUntil(() -> other.equals(Settings.getString("context.url"))
				&& pages.get(4).equals(Viewer.getDocumentView().getViewer().getPageId()), 60000);
		// The number of window listeners must be the same after the restart as before it.
		assertEquals(closeListeners, Viewer.getMainFrame().getWindowListeners().length);
	}

	/** Writes a .mel file of the address and page of MB-1001 and opens it from the File menu. */
	private static void openMel(File mel, String url, int pageNr) throws Exception {
		// The file names the address, the media number and the 1-based page.
		Files.write(mel.toPath(), ("<mybibel><viewer><url>" + url
				+ "</url><open>MB-1001</open><pageNr>" + pageNr + "</pageNr></viewer></mybibel>").getBytes(StandardCharsets.UTF_8));
		JMenuItem open = ViewerHarness.onEdt(() -> JobDriver.menuItem(Messages.getString("CMenuBar.openfile")));
		ViewerHarness.later(open::doClick);
		// The first dialog to appear is taken as the one holding the file chooser.
		JDialog dialog = ViewerHarness.waitForWindow(JDialog.class);
		ViewerHarness.onEdt(() -> {
			JFileChooser chooser = ViewerHarness.find(dialog, JFileChooser.class, c -> true);
			chooser.setSelectedFile(mel);
			chooser.approveSelection();
			return null;
		});
	}

	@Test
	public void g_theCloseBoxLogsOutAndEndsTheProgram() throws Exception {
		// Sends WINDOW_CLOSING to the main frame, as a click on the close box does.
		JobDriver.assertEndsLoggedOut(() -> {
			Window frame = Viewer.getMainFrame();
			frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		});
	}
}
