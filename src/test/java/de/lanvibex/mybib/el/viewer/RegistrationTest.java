/*
 * With workstation registration on, the start must ask to register, take an authorization code in
 * the registration dialog and confirm success. Later tests check the stored workstation info, the
 * messages for other codes, the register= argument and activation from a .mel file. The last two
 * run in a child JVM with preferences of its own, so an exit there ends only that JVM.
 */
package de.lanvibex.mybib.el.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import de.lanvibex.mybib.dialogs.RegistrationDialog;
import de.lanvibex.mybib.el.account.RegistrationStatus;
import de.lanvibex.mybib.el.transfer.WorkstationInfo;
import de.lanvibex.mybib.util.NodeId;

/** Workstation registration (el.viewer.registration.workstation): at the start, its states, register= and activation. */
public class RegistrationTest {

	@BeforeClass
	public static void registerAtTheStart() throws Exception {
		Properties props = new Properties();
		props.setProperty("el.viewer.registration.workstation", "true");
		Thread start = ViewerHarness.startInBackground(props);
		// Yes to the not-yet-registered question opens the registration dialog that register then
		// fills.
		JobDriver.press(JobDriver.waitForText(Messages.getString("CViewer.viewernotyetregistered")),
				Messages.getString("COptionDialog.yes"));
		register("LIND-OK-2024", "Platz 3");
		JobDriver.press(JobDriver.waitForText(Messages.getString("CRegistrationDialog.applicationsuccessfullyregistered")), null);
		start.join(180000);
	}

	/** Fills the registration dialog shown as a user does and presses Ok. */
	private static void register(String code, String comment) throws Exception {
		AtomicReference<JDialog> found = new AtomicReference<JDialog>();
		// Accepts only a Registration dialog with exactly three showing text fields; with no
		// break, the last such window found is kept.
		ViewerHarness.waitUntil(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && ((JDialog) window).getTitle().startsWith("Registration")
						&& ViewerHarness.findAll(window, JTextField.class, f -> f.isShowing()).size() == 3) {
					found.set((JDialog) window);
				}
			}
			return found.get() != null;
		}, 60000);
		JDialog dialog = found.get();
		ViewerHarness.onEdt(() -> {
			// The three fields are filled by their order in the component tree, so reordering the
			// dialog's fields changes which value lands where.
			List<JTextField> fields = ViewerHarness.findAll(dialog, JTextField.class, f -> true);
			fields.get(0).setText("lesesaal-3");
			fields.get(1).setText("Anna Muster");
			fields.get(2).setText(code);
			ViewerHarness.find(dialog, JTextArea.class, a -> true).setText(comment);
			return null;
		});
		JobDriver.press(dialog, "Ok");
	}

	private static WorkstationInfo workstation(NodeId nodeId) throws Exception {
		return Viewer.getInstance().getHostService().getWorkstationInfoByNode(nodeId);
	}

	@Test
	public void theAuthorizationCodeRegistersTheWorkstationAtTheStart() throws Exception {
		// Looked up by this viewer's own node id, so the check sees the registration made at the
		// start.
		WorkstationInfo info = workstation(Viewer.getInstance().getEnvironment().getNodeId());
		assertEquals(RegistrationStatus.ENABLED, info.getRegistrationStatus());
		assertEquals("Platz 3", info.getComment());
		assertTrue(Viewer.getMainFrame().isShowing());
	}

	@Test
	public void pendingAndLockedRegistrationsShowTheirMessages() throws Exception {
		ViewerHarness.later(() -> new RegistrationDialog(Viewer.getMainFrame(), false).setVisible(true));
		register("LIND-WAIT-2024", "");
		JobDriver.press(JobDriver.waitForText(Messages.getString("CRegistrationDialog.applicationregistrationsent")), null);
		// Waits until no Registration dialog is showing, so the second register call cannot pick
		// up the first dialog, which is already answered.
		ViewerHarness.waitUntil(() -> Arrays.stream(Window.getWindows()).noneMatch(w -> w.isShowing() && w instanceof JDialog
				&& ((JDialog) w).getTitle().startsWith("Registration")), 30000);
		ViewerHarness.later(() -> new RegistrationDialog(Viewer.getMainFrame(), false).setVisible(true));
		register("LIND-LOCK-2024", "");
		JobDriver.press(JobDriver.waitForText(Messages.getString("CRegistrationDialog.applicationregistrationfailed")), null);

		assertEquals(RegistrationStatus.DISABLED, workstation(Viewer.getInstance().getEnvironment().getNodeId()).getRegistrationStatus());
	}

	/** Runs the class's main in a child JVM against the test's stand-in server, with preferences of its own. */
	private static int child(String... args) throws Exception {
		// A fresh temporary folder as java.util.prefs.userRoot keeps the child's preferences apart
		// from this JVM's, while context.url and the class path send it to the same server with
		// the same classes.
		File prefs = Files.createTempDirectory("prefs").toFile();
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Djava.util.prefs.userRoot=" + prefs, "-Dcontext.url=" + System.getProperty("context.url"),
				"-cp", System.getProperty("java.class.path")));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).inheritIO().start();
		// Fails if the child has not ended within 120 s, before exitValue is read.
		assertTrue(process.waitFor(120, TimeUnit.SECONDS));
		return process.exitValue();
	}

	@Test
	public void theRegisterArgumentRegistersSilently() throws Exception {
		// Nothing answers dialogs in this child, so a dialog waiting for a user would make the 120
		// s wait fail.
		assertEquals(0, child(Viewer.class.getName(), "register=node-silent", "computername=lesesaal-9",
				"username=Anna", "authorizationcode=LIND-OK-2024", "comment=silent"));
		WorkstationInfo info = workstation(new NodeId("node-silent"));
		assertEquals(RegistrationStatus.ENABLED, info.getRegistrationStatus());
		assertEquals("silent", info.getComment());
	}

	@Test
	public void theActivationCodeOfAMelFileActivatesTheWorkstation() throws Exception {
		File mel = File.createTempFile("activate", ".mel");
		Files.write(mel.toPath(), "<mybibel><viewer><activationcode>LIND-OK-2024</activationcode></viewer></mybibel>"
				.getBytes(StandardCharsets.UTF_8));
		// The child runs this class's main, which accepts the licence and answers the success
		// message for the viewer.
		assertEquals(0, child(RegistrationTest.class.getName(), mel.getPath(), "appmode=activation"));
	}

	/**
	 * The child of the activation test: the viewer with the arguments, the licence accepted as a user does; ends
	 * with the viewer's exit after the activation's success message, else with 3.
	 */
	public static void main(String[] args) throws Exception {
		Thread main = new Thread(() -> {
			try {
				Viewer.main(args);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		main.setDaemon(true);
		main.start();
		try {
			ViewerHarness.acceptLicence();
			JobDriver.press(JobDriver.waitForText(Messages.getString("CViewer.automaticactivationsuccessful")), null);
			// The sleep leaves 30 s for the viewer's own exit, whose status then ends the JVM;
			// otherwise finally exits with 3, as it also does when a step above throws.
			Thread.sleep(30000);
		} finally {
			System.exit(3);
		}
	}
}
