package de.lanvibex.mybib.el.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Window;
import java.security.Permission;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.text.JTextComponent;

import de.lanvibex.mybib.el.identifier.ItemKey;
import de.lanvibex.mybib.el.session2.SessionService;

/** What the viewer's job tests do as a user: find a dialog by its text, press its buttons, pick menu items. */
final class JobDriver {

	private JobDriver() {
	}

	/** The first showing window with a label or text showing the text, waiting for it. */
	static Window waitForText(String text) throws Exception {
		AtomicReference<Window> found = new AtomicReference<Window>();
		ViewerHarness.waitUntil(() -> {
			for (Window window : Window.getWindows()) {
				// Only showing windows count, and their text is collected anew on each poll for up
				// to 60 s.
				if (window.isShowing() && text(window).contains(text)) {
					found.set(window);
					return true;
				}
			}
			return false;
		}, 60000);
		return found.get();
	}

	/** All texts of the labels and text components under the component. */
	static String text(Component root) {
		StringBuilder all = new StringBuilder();
		for (JLabel label : ViewerHarness.findAll(root, JLabel.class, l -> l.getText() != null)) {
			all.append(label.getText()).append('\n');
		}
		for (JTextComponent field : ViewerHarness.findAll(root, JTextComponent.class, f -> true)) {
			try {
				// For an editor pane the text is read from its document rather than getText, so
				// matching works on the shown text and not on markup.
				all.append(field instanceof JEditorPane ? field.getDocument().getText(0, field.getDocument().getLength())
						: field.getText()).append('\n');
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return all.toString();
	}

	/** Presses the button of the window whose text contains the text (any button if null), without waiting. */
	static void press(Window window, String text) throws Exception {
		AtomicReference<AbstractButton> button = new AtomicReference<AbstractButton>();
		ViewerHarness.waitUntil(() -> {
			button.set(ViewerHarness.find(window, AbstractButton.class,
					b -> b.isShowing() && (text == null || (b.getText() != null && b.getText().contains(text)))));
			return button.get() != null;
		}, 60000);
		// The click is handed to later, and press returns without waiting for its effects. Callers
		// wait for the next window themselves.
		ViewerHarness.later(button.get()::doClick);
	}

	/** The item of the main window's menu bar with the text. */
	static JMenuItem menuItem(String text) {
		for (JMenu menu : ViewerHarness.findAll(Viewer.getMenuManager().getMenuBar(), JMenu.class, m -> true)) {
			for (int i = 0; i < menu.getItemCount(); i++) {
				// Only direct items of each menu are compared, by exact text. getItem returns null
				// for separators.
				if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText())) {
					return menu.getItem(i);
				}
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	/** Refuses System.exit while armed and keeps the status asked for: the program's end, seen in-process. */
	/** Runs the action on the event thread: it must log the session out and end the program with 0. */
	static void assertEndsLoggedOut(Runnable action) throws Exception {
		SessionService sessions = Viewer.getInstance().getSessionService();
		ItemKey session = Viewer.getInstance().getSessionId();
		// This lookup must succeed. It shows the session is open before the action, so the failing
		// lookup afterwards means it was closed.
		sessions.getSessionInfo(session);
		// Armed before the action so that the first exit status is caught.
		ExitTrap trap = ExitTrap.arm();
		try {
			ViewerHarness.onEdt(() -> {
				action.run();
				return null;
			});
			ViewerHarness.waitUntil(() -> trap.status != null, 30000);
			assertEquals(0, trap.status.intValue());
			try {
				sessions.getSessionInfo(session);
				fail("the session is still open");
			} catch (Exception e) {
				// logged out
			}
			// the viewer's second exit after 5 seconds
			Thread.sleep(6000);
		} finally {
			// Disarmed in finally, so a failed assertion never leaves the JVM refusing to exit.
			trap.disarm();
		}
	}

	/**
	 * Allows every permission. While armed it records only the first exit code and refuses each
	 * exit with a SecurityException.
	 */
	static final class ExitTrap extends SecurityManager {
		volatile Integer status;
		volatile boolean armed = true;

		@SuppressWarnings("removal")
		static ExitTrap arm() {
			ExitTrap trap = new ExitTrap();
			System.setSecurityManager(trap);
			return trap;
		}

		@SuppressWarnings("removal")
		void disarm() {
			// armed is cleared before the security manager is removed, so a late exit in between
			// passes instead of being refused.
			armed = false;
			System.setSecurityManager(null);
		}

		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int code) {
			if (armed) {
				if (status == null) {
					status = code;
				}
				throw new SecurityException("exit " + code + " refused by the test");
			}
		}
	}
}
