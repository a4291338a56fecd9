package de.lanvibex.mybib.el.viewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.prefs.Preferences;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import de.lanvibex.mybib.dialogs.LicenseDialog;
import de.lanvibex.mybib.standin.StandinServer;

/**
 * Starts the stand-in server and the viewer once per test JVM, as a user does: the viewer's own
 * main, the licence agreement shown and accepted by pressing Accept in it.
 */
public class ViewerHarness {

	private static StandinServer server;
	private static File data;

	/** The stand-in's data folder of this run (a copy of stubs/data that tests may change). */
	public static File data() {
		return data;
	}

	public static StandinServer server() {
		return server;
	}

	/** Starts the server and the viewer with the arguments given (only the first call starts). */
	public static synchronized void start(final String... args) throws Exception {
		startWith(new Properties(), args);
	}

	/**
	 * Starts the server, with these application properties put over those of stubs/data, and the
	 * viewer with the arguments given (only the first call starts).
	 */
	public static synchronized void startWith(Properties applicationProperties, final String... args) throws Exception {
		// Later calls return here even with other properties or arguments. Those are ignored.
		if (server != null) {
			return;
		}
		// Each run copies stubs/data afresh, overwriting earlier files, so the lines appended
		// below never pile up across runs.
		data = copy(new File("stubs/data"), new File("target/standin-data"));
		// Append mode: these lines follow the file's own, and in Properties a later key overrides
		// an earlier one. The leading newline guards against a last line that has no line break.
		try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(data, "application.properties"), true),
				StandardCharsets.UTF_8)) {
			for (String name : applicationProperties.stringPropertyNames()) {
				out.write("\n" + name + "=" + applicationProperties.getProperty(name) + "\n");
			}
		}
		int port;
		// Port 0 lets the system pick a free port. The socket is closed again so the server can
		// bind to it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		server = new StandinServer(port, data);
		server.start();
		// This must be set before the viewer starts. Child JVMs receive it through -Dcontext.url.
		System.setProperty("context.url", "http://localhost:" + port + "/mybib/");
		// every run starts behind the licence agreement
		Preferences.userRoot().node("/lanvibex/mybib/el/viewer").remove("license-viewer");

		Thread main = new Thread(() -> {
			try {
				Viewer.main(args);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, "viewer-main");
		main.start();

		// This thread answers the licence dialog while viewer-main waits in it.
		acceptLicence();
		// Waits up to 120 s without failing. The frame wait below is what fails on a stuck start.
		main.join(120000);
		waitUntil(() -> Viewer.getMainFrame() != null && Viewer.getMainFrame().isShowing(), 60000);
		// Lets the events queued during the start finish before the tests read the UI.
		idle();
	}

	/** Starts as startWith does, on a thread of its own, for tests that answer the dialogs of the start. */
	static Thread startInBackground(Properties applicationProperties) {
		Thread start = new Thread(() -> {
			try {
				startWith(applicationProperties);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		start.start();
		return start;
	}

	/** Accepts the licence agreement as a user does: ticks its box and presses Accept. */
	static void acceptLicence() throws Exception {
		// Waits up to 60 s for the dialog.
		LicenseDialog licence = waitForWindow(LicenseDialog.class);
		onEdt(() -> {
			find(licence, JCheckBox.class, b -> true).doClick();
			// The button is matched by the text of CLicenseDialog.next, so it is found in
			// whichever language is active.
			find(licence, AbstractButton.class, b -> Messages.getString("CLicenseDialog.next").equals(b.getText())).doClick();
			return null;
		});
	}

	/** The first visible window of the type, waiting for it. */
	public static <T extends Window> T waitForWindow(Class<T> type) throws Exception {
		AtomicReference<T> found = new AtomicReference<T>();
		waitUntil(() -> {
			for (Window window : Window.getWindows()) {
				// First means first in the Window.getWindows order.
				if (type.isInstance(window) && window.isShowing()) {
					found.set(type.cast(window));
					return true;
				}
			}
			return false;
		}, 60000);
		return found.get();
	}

	/** The first component of the type under the root that the test accepts, or null. */
	public static <T> T find(Component root, Class<T> type, Predicate<T> test) {
		List<T> all = findAll(root, type, test);
		// Returns null when nothing matches. Callers that dereference the result will throw.
		return all.isEmpty() ? null : all.get(0);
	}

	public static <T> List<T> findAll(Component root, Class<T> type, Predicate<T> test) {
		List<T> found = new ArrayList<T>();
		collect(root, type, test, found);
		return found;
	}

	/**
	 * Depth-first, parent before children, and the root itself can match.
	 */
	private static <T> void collect(Component component, Class<T> type, Predicate<T> test, List<T> found) {
		if (type.isInstance(component) && test.test(type.cast(component))) {
			found.add(type.cast(component));
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				collect(child, type, test, found);
			}
		}
	}

	/** Runs the call on the event thread and returns its result. */
	public static <T> T onEdt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		// invokeAndWait throws an Error when called on the event thread, so onEdt must only be
		// called from other threads. Exceptions from the call are rethrown on the calling thread.
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}

	/** Runs the action on the event thread without waiting (for actions that open a modal dialog). */
	public static void later(Runnable action) {
		// A modal dialog's setVisible blocks until it closes, so invokeAndWait would hang here.
		SwingUtilities.invokeLater(action);
	}

	/** Waits until the event thread has handled what was queued before. */
	public static void idle() throws Exception {
		onEdt(() -> null);
	}

	/**
	 * The condition runs on the calling thread and is polled every 100 ms. An AssertionError is
	 * thrown after the deadline.
	 */
	public static void waitUntil(BooleanSupplier condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(100);
		}
	}

	private static File copy(File from, File to) throws IOException {
		// Files.walk yields a directory before its contents, so target folders exist before their
		// files are copied.
		try (Stream<Path> files = Files.walk(from.toPath())) {
			for (Path path : (Iterable<Path>) files::iterator) {
				Path target = to.toPath().resolve(from.toPath().relativize(path));
				if (Files.isDirectory(path)) {
					Files.createDirectories(target);
				} else {
					Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		return to;
	}
}
