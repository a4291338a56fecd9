/*
 * Declining the licence agreement must bring up the rejection message and then the
 * could-not-launch message, end the program with status -3001, and leave the licence preference
 * not "true".
 */
package de.lanvibex.mybib.el.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.net.ServerSocket;
import java.util.prefs.Preferences;

import org.junit.Test;

import de.lanvibex.mybib.dialogs.LicenseDialog;
import de.lanvibex.mybib.standin.StandinServer;

public class LicenceDeclineTest {

	@Test
	public void declineShowsItsMessageAndEndsTheProgram() throws Exception {
		int port;
		// Port 0 lets the system pick a free port, and the socket is closed again so the
		// StandinServer can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		new StandinServer(port, new File("stubs/data")).start();
		System.setProperty("context.url", "http://localhost:" + port + "/mybib/");
		Preferences prefs = Preferences.userRoot().node("/lanvibex/mybib/el/viewer");
		// With no stored acceptance, the viewer opens its licence dialog at the start.
		prefs.remove("license-viewer");

		// Armed before the viewer starts, so the exit at the end of the start is caught; disarmed
		// in finally, so the security manager is removed even when an assertion fails.
		JobDriver.ExitTrap trap = JobDriver.ExitTrap.arm();
		try {
			Thread main = new Thread(() -> {
				try {
					Viewer.main(new String[0]);
				} catch (Exception e) {
					// the refused exit
				}
			}, "viewer-main");
			main.setDaemon(true);
			main.start();

			JobDriver.press(ViewerHarness.waitForWindow(LicenseDialog.class), Messages.getString("CLicenseDialog.reject"));
			JobDriver.press(JobDriver.waitForText(Messages.getString("CViewer.licenserejectedprogramterminates")), null);
			JobDriver.press(JobDriver.waitForText(Messages.getString("CViewer.couldnotlaunchapplication")), null);
			ViewerHarness.waitUntil(() -> trap.status != null, 60000);

			assertEquals(-3001, trap.status.intValue());
			assertNotEquals("true", prefs.get("license-viewer", null));
		} finally {
			trap.disarm();
		}
	}
}
