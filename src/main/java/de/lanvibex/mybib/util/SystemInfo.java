/*
 * Collects JVM, host and network facts under string keys and wraps a few desktop calls (tray,
 * always-on-top, locale, shutdown hooks, clipboard) behind a headless flag. getPropertyValues
 * sends each key through getSystemProperty, which computes a handful of synthetic keys from
 * InetAddress, NetworkInterface and Runtime and reads every other key from the JVM system
 * properties. The static block points Derby's temp directory and error log at java.io.tmpdir once,
 * when the class loads. The headless flag is private, starts false and nothing in the class
 * assigns it, so each guarded branch takes its non-headless path.
 */
package de.lanvibex.mybib.util;

import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SystemInfo {
	private static final Log LOG = LogFactory.getLog(SystemInfo.class);

	/**
	 * Public and mutable, so callers can add names; java.maxmemory and system.cpu.count are not
	 * real system properties but are computed by getSystemProperty.
	 */
	public static Set<String> javaPropertyNames = new HashSet<String>(Arrays.asList("java.version",
			"java.vendor",
			"java.vendor.url",
			"java.class.version", "os.name", "os.version",
			"os.arch",
			"user.name", "file.separator",
			"path.separator", "line.separator",
			"java.specification.version",
			"java.specification.vendor", "java.specification.name",
			"java.vm.specification.vendor",
			"java.vm.specification.name", "java.vm.version",
			"java.vm.vendor",
			"java.vm.name", "java.maxmemory", "system.cpu.count"));

	/**
	 * Mixes real JVM properties with synthetic keys (system.*, java.maxmemory) that
	 * getSystemProperty computes; javawebstart.version is read as an ordinary property and maps to
	 * "" in getPropertyValues when it is unset.
	 */
	public static final String[] INFO_PROPERTY_NAMES = { "java.version", "javawebstart.version", "os.name",
			"os.version", "os.arch", "user.name", "system.cpu.count", "system.computer.name",
			"system.network.tcpip.address", "system.network.mac.address", "java.maxmemory" };

	/**
	 * Holds the same eleven keys as INFO_PROPERTY_NAMES, in the same order.
	 */
	public static final String[] REPORT_PROPERTY_NAMES = { "java.version", "javawebstart.version", "os.name",
			"os.version", "os.arch", "user.name", "system.cpu.count", "system.computer.name",
			"system.network.tcpip.address", "system.network.mac.address", "java.maxmemory" };

	/**
	 * Every method that touches the desktop, the default locale or shutdown hooks checks this
	 * first.
	 */
	private static boolean headless = false;

	static {
		// A SecurityException from setProperty is only logged, so the class still loads without
		// the Derby settings.
		try {
			if (!headless) {
				// Derby keeps its temporary files and its error log in the system temp directory
				System.setProperty("derby.storage.tempDirectory", System.getProperty("java.io.tmpdir"));
				System.setProperty("derby.stream.error.file", System.getProperty("java.io.tmpdir") + "/derby.log");
			}
		} catch (Exception e) {
			LOG.error("", e);
		}
	}

	public static boolean isHeadless() {
		return headless;
	}


	/**
	 * Returns false without calling AWT when headless, so SystemTray is not probed in that mode.
	 */
	public static boolean isTraySupported() {
		if (headless)
			return false;

		return SystemTray.isSupported();
	}

	/**
	 * Each value is looked up with "" as default, which keeps null out of the Hashtable (it
	 * rejects null values); duplicate keys collapse to one entry and the input order is not kept.
	 */
	public static Map<String, String> getPropertyValues(final String[] keys) {
		Map<String, String> map = new Hashtable<String, String>();
		for (String key : keys) {
			map.put(key, getSystemProperty(key, ""));
		}
		return map;
	}

	public static String getContextUrl() {
		String url = null;
		try {
			url = Settings.getString("context.url", "");
			LOG.debug("context-url: " + url);
		} catch (Exception e) {
			LOG.error("", e);
			url = Settings.getString("context.url", "");
		}

		if (url.endsWith("/"))
			return url.substring(0, url.length() - 1);

		return url;
	}

	/**
	 * Does nothing when headless; a SecurityException is logged as a warning and the window keeps
	 * its current state.
	 */
	public static void setAlwaysOnTop(final Window window, final boolean alwaysOnTop) {
		try {
			if (!headless) {
				window.setAlwaysOnTop(alwaysOnTop);
			}
		} catch (SecurityException e) {
			LOG.warn("", e);
		}
	}

	/**
	 * Returns the JVM's live Properties object, so changes made through it change the system
	 * properties themselves.
	 */
	public static Properties getProperties() {
		return System.getProperties();
	}

	/**
	 * Synthetic keys are checked one by one before falling back to System.getProperty; a null name
	 * throws NullPointerException, while host-lookup, socket and security failures are logged and
	 * yield defaultValue.
	 */
	public static String getSystemProperty(final String name, final String defaultValue) {

		try {
			if (name.equals("system.computer.name")) {
				return InetAddress.getLocalHost().getHostName();
			}


			if (name.equals("system.network.tcpip.address")) {
				return InetAddress.getLocalHost().getHostAddress();
			}

			if (name.equals("system.network.mac.address")) {
				// The TreeSet sorts the entries and drops identical addresses reported by more
				// than one interface.
				Set<String> macSet = new TreeSet<String>();
				Enumeration<NetworkInterface> networks = NetworkInterface.getNetworkInterfaces();
				while (networks.hasMoreElements()) {
					NetworkInterface network = networks.nextElement();
					byte[] mac = network.getHardwareAddress();
					// Interfaces without a hardware address, such as loopback, give null or an
					// empty array and are skipped.
					if (mac == null) {
						continue;
					}
					if (mac.length == 0) {
						continue;
					}
					StringBuilder sb = new StringBuilder();
					sb.append("[");
					for (int i = 0; i < mac.length; i++) {
						// %02X formats a Byte as unsigned, so bytes 0x00, 0x1A, -1 become
						// "00-1A-FF"; no dash follows the last byte.
						sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
					}
					sb.append("] ");

					macSet.add(sb.toString());
				}
				// With one interface the result reads "[[00-1A-2B-3C-4D-5E] ]", since each entry
				// ends in "] "; with no usable interface it is "[]", not defaultValue.
				return macSet.toString();
			}

			if (name.equals("system.cpu.count")) {
				return Integer.toString(Runtime.getRuntime().availableProcessors());
			}

			if (name.equals("java.maxmemory")) {
				// Reported in bytes; the JVM gives Long.MAX_VALUE when the heap has no limit.
				return Long.toString(Runtime.getRuntime().maxMemory());
			}

			return System.getProperty(name, defaultValue);

		} catch (UnknownHostException e) {
			LOG.warn("", e);
		} catch (SocketException e) {
			LOG.warn("", e);
		} catch (SecurityException e) {
			LOG.warn("", e);
		}
		return defaultValue;
	}

	public static String getSystemProperty(final String name) {
		// An unknown ordinary property returns null here, unlike getPropertyValues, which uses "".
		return getSystemProperty(name, null);
	}




	/**
	 * Captured once at class load and only read or written when headless; otherwise the JVM
	 * default locale is used directly.
	 */
	private static Locale defaultLocale = Locale.getDefault();






	/**
	 * The argument is taken as a language code such as "de"; when not headless this changes the
	 * default locale for the whole JVM.
	 */
	public static void setLocale(String language) {
		Locale locale = new Locale(language);
		if (!headless) {
			Locale.setDefault(locale);
		} else {
			defaultLocale = locale;
		}
	}

	public static Locale getLocale() {
		if (!headless)
			return Locale.getDefault();

		return defaultLocale;
	}

	/**
	 * Runtime rejects a thread that is already registered or already started, so each hook may be
	 * passed only once.
	 */
	public static void addShutdownHook2(Thread thread) {
		if (!headless) {
			Runtime.getRuntime().addShutdownHook(thread);
		}
	}

	/**
	 * In a headless environment AWT throws on getSystemClipboard; the exception is logged and
	 * rethrown unchanged.
	 */
	public static Transferable getClipboardContents() throws Exception {
		try {
			return Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
		} catch (Exception e) {
			LOG.error("", e);
			throw e;
		}
	}

	/**
	 * The owner is told when another program replaces the clipboard contents; failures are logged
	 * and rethrown unchanged.
	 */
	public static void setClipboardContents(ClipboardOwner owner, Transferable transferable) throws Exception {
		try {
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, owner);
		} catch (Exception e) {
			LOG.error("", e);
			throw e;
		}
	}

}
