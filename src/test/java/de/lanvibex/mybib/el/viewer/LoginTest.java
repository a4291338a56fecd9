/*
 * With user authentication on, the viewer's start is driven through a failed login and then a
 * successful one. The tests then check the remembered user, the session's keep-alive and the
 * logout at exit. Methods run in name order because the last one ends the program.
 */
package de.lanvibex.mybib.el.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import de.lanvibex.mybib.dialogs.LoginDialog;
import de.lanvibex.mybib.el.account.UserId;
import de.lanvibex.mybib.el.identifier.ItemKey;
import de.lanvibex.mybib.el.session2.SessionService;

/** Login at the start (el.viewer.authentication.user), the session kept alive and logged out at exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {

	private static final Preferences PREFS = Preferences.userRoot().node("/lanvibex/mybib/el/viewer");
	private static String refused;

	@BeforeClass
	public static void logIn() throws Exception {
		// Clears any stored login, so the remembered user checked in test a can only come from
		// this run.
		PREFS.remove("login.defaultuser");
		PREFS.remove("login.password");
		Properties props = new Properties();
		props.setProperty("el.viewer.authentication.user", "true");
		// A thread of its own is needed, because startWith waits for the main frame while this
		// thread still has to answer the login dialogs.
		Thread start = ViewerHarness.startInBackground(props);

		type("leser", "falsch", false);
		// The wrong password must bring up the retry question; its text is kept for test a, and
		// Yes leads back to the login dialog.
		Window question = JobDriver.waitForText(Messages.getString("CViewer.loginFailedTryAgain"));
		refused = JobDriver.text(question);
		JobDriver.press(question, Messages.getString("COptionDialog.yes"));
		type("leser", "lesen", true);
		// join returns after 180 s even if the start has not finished; the timeout alone does not
		// fail the class.
		start.join(180000);
	}

	@AfterClass
	public static void forget() {
		PREFS.remove("login.defaultuser");
		PREFS.remove("login.password");
	}

	/** Fills the login dialog as a user does and presses Enter in the password field. */
	private static void type(String user, String password, boolean remember) throws Exception {
		// Fills the fields through later, not onEdt, because Enter may open a modal dialog that
		// would keep invokeAndWait from returning.
		ViewerHarness.waitUntil(() -> login() != null, 60000);
		JDialog dialog = login();
		ViewerHarness.later(() -> {
			ViewerHarness.find(dialog, JTextField.class, f -> !(f instanceof JPasswordField)).setText(user);
			JPasswordField field = ViewerHarness.find(dialog, JPasswordField.class, f -> true);
			field.setText(password);
			ViewerHarness.find(dialog, JCheckBox.class, b -> true).setSelected(remember);
			// A KEY_TYPED newline in the password field plays the user's Enter key.
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, '\n'));
		});
	}

	private static JDialog login() {
		for (Window window : Window.getWindows()) {
			// The login dialog is told apart from other windows only by its exact title.
			if (window instanceof JDialog && window.isShowing() && "Login MyBib eL Viewer".equals(((JDialog) window).getTitle())) {
				return (JDialog) window;
			}
		}
		return null;
	}

	@Test
	public void a_aWrongPasswordIsRefusedTheRightOneAcceptedAndTheUserRemembered() throws Exception {
		assertTrue(refused.contains(Messages.getString("CViewer.loginFailedTryAgain")));
		assertEquals(new UserId("leser"), Viewer.getInstance().getSession().getUserId());
		String user = ViewerHarness.onEdt(() -> {
			// A fresh LoginDialog shows the remembered user; its private userField is read by
			// reflection, so renaming that field breaks this test.
			LoginDialog again = new LoginDialog(null, true);
			java.lang.reflect.Field field = LoginDialog.class.getDeclaredField("userField");
			field.setAccessible(true);
			return ((JTextField) field.get(again)).getText();
		});
		assertEquals("leser", user);
	}

	@Test
	public void b_theSessionIsKeptAliveWhileTheUserWorks() throws Exception {
		SessionService sessions = Viewer.getInstance().getSessionService();
		ItemKey session = Viewer.getInstance().getSessionId();
		long last = sessions.getSessionInfo(session).getLastActionTime();
		long end = System.currentTimeMillis() + 90000;
		// Loops until the server's last action time for the session changes, moving the mouse over
		// the main frame every 2 s, and fails after 90 s.
		while (sessions.getSessionInfo(session).getLastActionTime() == last) {
			if (System.currentTimeMillis() > end) {
				fail("no keepAlive within 90 s");
			}
			ViewerHarness.onEdt(() -> {
				Window frame = Viewer.getMainFrame();
				frame.dispatchEvent(new MouseEvent(frame, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, 10, 10, 0, false));
				return null;
			});
			Thread.sleep(2000);
		}
	}

	@Test
	public void c_ctrlQLogsOutAndEndsTheProgram() throws Exception {
		JMenuItem exit = ViewerHarness.onEdt(() -> JobDriver.menuItem(Messages.getString("CMenuBar.exit")));
		// The exit item must carry Ctrl+Q as its accelerator; clicking the item then does what the
		// shortcut does.
		assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.CTRL_DOWN_MASK), exit.getAccelerator());

		JobDriver.assertEndsLoggedOut(exit::doClick);
	}
}
