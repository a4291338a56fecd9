package de.lanvibex.mybib.el.look;

import de.lanvibex.mybib.util.SystemInfo;

import java.io.InputStream;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MessageBundle {
    private final static Log LOG = LogFactory.getLog(MessageBundle.class);

    /** ResourceBundle name */
    public static final String BUNDLE_BASE_NAME = "de.lanvibex.mybib.el.viewer.plugin.custom.neutral.messages";
    /**
     * Stays null when no properties file is found or loading fails. getString then throws
     * NullPointerException, since only MissingResourceException is caught.
     */
    private static ResourceBundle bundle = null;

    static {
        loadBundle(SystemInfo.getLocale());
    }

    /**
     * Loads the message properties for the given locale, falling back from
     * language and country to language only and then to the default file.
     * 
     * @param locale
     */
    public static void loadBundle(Locale locale) {
        try {
            // Names are relative to this class's package. For de_AT the order is messages_de_AT,
            // messages_de, messages. For a locale without a country the first name ends in an
            // underscore, as in messages_de_.
            InputStream inputStream = null;

            if (inputStream == null) {
                inputStream = MessageBundle.class.getResourceAsStream("messages_" + locale.getLanguage() + "_" + locale.getCountry() + ".properties");
            }

            if (inputStream == null) {
                inputStream = MessageBundle.class.getResourceAsStream("messages_" + locale.getLanguage() + ".properties");
            }

            if (inputStream == null) {
                inputStream = MessageBundle.class.getResourceAsStream("messages.properties");
            }

            if (inputStream != null) {
                bundle = new PropertyResourceBundle(inputStream);
            }
        } catch (Exception exception) {
            // On failure the previously loaded bundle, if any, stays in place.
            LOG.error("", exception);
        }
    }

    /**
     * Returns the message for the key, or the key enclosed in exclamation marks if it is missing.
     * 
     * @param key
     * @return
     */
    public static String getString(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException exception) {
            // A missing key "title" yields "!title!", which leaves the gap visible in the UI.
            return "!" + key + "!";
        }
    }
}
