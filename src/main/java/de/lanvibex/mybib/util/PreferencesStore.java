/*
 * Reads and writes string values under a node path of the user preference root, and flushes each
 * write at once.
 */
package de.lanvibex.mybib.util;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The user's preferences, kept in the user root of java.util.prefs.
 */
public class PreferencesStore {

	private static final Log LOG = LogFactory.getLog(PreferencesStore.class);

	public static String readUserPref(String node, String key, String def) {
		return Preferences.userRoot().node(node).get(key, def);
	}

	public static void writeUserPref(String node, String key, String value) {
		Preferences preferences = Preferences.userRoot().node(node);
		preferences.put(key, value);
		// A failed flush is only logged, so callers get no exception even though the value may not
		// reach the backing store.
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
			LOG.warn("could not store preference " + key, e);
		}
	}
}
