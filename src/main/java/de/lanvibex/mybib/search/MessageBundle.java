package de.lanvibex.mybib.search;

import de.lanvibex.mybib.util.SystemInfo;

import java.io.InputStream;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class loads and provides messages in a locale sensitive manner.<br>
 * Messages are loaded from files named "messages_(locale language)_(locale
 * country).properties.<br>
 * If the specific file is not found, the general file "messages_(locale
 * language).properties is tried.<br>
 * If neither of both are found, the messages.properties file will be tried.<br>
 * <br>
 * Default locale is the system locale.
 * 
 *
 */

public class MessageBundle
{

	private static final Log LOG = LogFactory.getLog (MessageBundle.class);

	public static final String BUNDLE_NAME = "de.lanvibex.mybib.el.viewer.plugin.custom.iwc.messages";

	private static ResourceBundle bundle = null;

	static {
		// Messages are loaded once, with the system locale, when the class is initialised.
		loadBundle (SystemInfo.getLocale ());
	}

	/**
	 * Lookup order is language_country, then language, then the base file. The first file found
	 * wins.
	 */
	public static void loadBundle (Locale locale) {
		try {
			
			InputStream is = null;
			
			
			if (is==null) {
				is = MessageBundle.class.getResourceAsStream ("messages_" + locale.getLanguage () + "_" + locale.getCountry () + ".properties");
			}
			if (is == null) {
				is = MessageBundle.class.getResourceAsStream ("messages_" + locale.getLanguage () + ".properties");
			}
			if (is == null) {
				is = MessageBundle.class.getResourceAsStream ("messages.properties");
			}
			// When no file is found, the previously loaded bundle stays in place.
			if (is != null) {
				bundle = new PropertyResourceBundle (is);
			}
		}catch (Exception e) {
			LOG.error ("", e);
		}

	}

	public static String getString (String key) {

		try {
			return bundle.getString (key);
		}catch (MissingResourceException e) {
			// A missing key is returned as "!key!" so untranslated texts are visible in the UI.
			return "!" + key + "!";
		}
	}
}
