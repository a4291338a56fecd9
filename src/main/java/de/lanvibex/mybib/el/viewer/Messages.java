/*
 * Supplies localized UI strings from properties resources stored beside this class, optionally
 * overlaid with per-language custom properties bytes. The static initializer registers the
 * built-in languages, merges custom messages kept in settings, loads an English fallback bundle
 * and then applies the system locale. applyLocale builds the active bundle through loadBundle and
 * notifies registered ChangeListeners. getString looks a key up in the active bundle first and
 * then in the English one.
 */
package de.lanvibex.mybib.el.viewer;

import de.lanvibex.mybib.el.storage.StreamUtil;
import de.lanvibex.mybib.util.PreferencesStore;
import de.lanvibex.mybib.util.Settings;
import de.lanvibex.mybib.util.SystemInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Messages {
	private static final Log LOG = LogFactory.getLog(Messages.class);

	private static ResourceBundle bundle = null;
	private static ResourceBundle defaultBundle = null;

	private static List<ChangeListener> listeners = new ArrayList<ChangeListener>();
	/**
	 * Maps a language code to properties-format bytes whose entries override that language's
	 * bundle; the keys also form the set returned by getLanguages.
	 */
	private static Map<String, byte[]> customMessages = new Hashtable<String, byte[]>();

	static {
		try {
			// Each bundled translation gets an entry with no bytes, so the language is listed
			// without any text being overridden.
			if (Messages.class.getResource("messages_de.properties") != null)
				customMessages.put("de", new byte[0]);

			if (Messages.class.getResource("messages_es.properties") != null)
				customMessages.put("es", new byte[0]);

			if (Messages.class.getResource("messages_fr.properties") != null)
				customMessages.put("fr", new byte[0]);

			// putAll replaces entries per language, so a stored entry for de, es or fr supersedes
			// the built-in one with no bytes.
			@SuppressWarnings("unchecked")
			Map<String, byte[]> storedCustomMessages = (Map<String, byte[]>) StreamUtil
					.deserialize(Settings.getData(
							"el.viewer.custom.messages", null));

			if (storedCustomMessages != null)
				customMessages.putAll(storedCustomMessages);

			// The English bundle is the fallback that getString consults for keys the active
			// bundle lacks.
			defaultBundle = Messages.loadBundle(new Locale("en"));
		} catch (Exception e) {
			LOG.error("", e);
		}

		// This runs outside the try, so the active bundle is still set if reading stored overrides
		// or loading the fallback bundle fails.
		Messages.applyLocale(SystemInfo.getLocale());
	}

	public static void setCustomMessages(String lang, byte[] msgs) {
		customMessages.put(lang, msgs);
	}

	/**
	 * Only the language code is persisted as a user preference; the bundle is then switched and
	 * listeners are notified.
	 */
	public static void setLocale(final java.util.Locale locale) {
		PreferencesStore.writeUserPref("/lanvibex/mybib/el/viewer", "language",
				locale.getLanguage());
		applyLocale(locale);
	}

	public static Set<String> getLanguages() {
		return customMessages.keySet();
	}

	/**
	 * If no bundle can be loaded, the previous one stays active, but listeners are still notified
	 * with the locale as the event source.
	 */
	public static void applyLocale(Locale locale) {
		PropertyResourceBundle newBundle = loadBundle(locale);

		if (newBundle != null) {
			bundle = newBundle;
		}

		for (ChangeListener listener : listeners) {
			listener.stateChanged(new ChangeEvent(locale));
		}
	}

	/**
	 * Resolution order is language_country, then language, then messages.properties; for example,
	 * de_AT tries messages_de_AT, then messages_de. Overrides are keyed by language only, so they
	 * apply to whichever file was found. Errors are logged, and the method returns null when
	 * nothing could be loaded.
	 */
	public static PropertyResourceBundle loadBundle(Locale locale) {
		PropertyResourceBundle rval = null;
		InputStream in = null;
		try {
			if (in == null) {
				in = Messages.class.getResourceAsStream("messages_"
						+ locale.getLanguage() + "_" + locale.getCountry()
						+ ".properties");
			}

			if (in == null) {
				in = Messages.class.getResourceAsStream("messages_"
						+ locale.getLanguage() + ".properties");
			}

			if (in == null) {
				in = Messages.class.getResourceAsStream("messages.properties");
			}

			if (in != null) {
				byte[] custom = customMessages.get(locale.getLanguage());

				if (custom != null) {
					Properties props = new Properties();

					props.load(in);

					ByteArrayInputStream bin = null;
					ByteArrayOutputStream bout = null;

					try {
						bin = new ByteArrayInputStream(custom);

						// Loading the override into the same Properties replaces matching keys and
						// adds new ones on top of the resource's entries.
						props.load(bin);

						bout = new ByteArrayOutputStream();

						// The merged entries are serialised back to bytes because
						// PropertyResourceBundle is built from a stream.
						props.store(bout, "");

						in = new ByteArrayInputStream(bout.toByteArray());
					} catch (Exception e) {
						LOG.error("", e);
					} finally {
						StreamUtil.closeInputStream(bin);
						StreamUtil.closeOutputStream(bout);
					}
				}

				rval = new PropertyResourceBundle(in);
			}
		} catch (Exception e) {
			LOG.error("", e);
		} finally {
			StreamUtil.closeInputStream(in);
		}

		return rval;
	}

	/**
	 * When neither bundle has the key, it is returned wrapped in exclamation marks, e.g. !foo!, so
	 * missing translations stand out in the UI.
	 */
	public static String getString(String key) {
		try {
			if (bundle.containsKey(key)) {
				return bundle.getString(key);
			} else {
				return defaultBundle.getString(key);
			}
		} catch (MissingResourceException e) {
			return "!" + key + "!";
		}
	}

	public static void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}
}
