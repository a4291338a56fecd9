package de.lanvibex.mybib.util;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A text in several languages, kept as a setting.
 */
public class LocalizedStrings implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String DEFAULT_LANGUAGE = "en";

	private Map<String, String> texts = new LinkedHashMap<String, String>();

	public LocalizedStrings(Map<String, String> texts) {
		this.texts.putAll(texts);
	}

	/** The text in the language asked, else in English, else the first one. */
	public String get(String lang) {
		String text = texts.get(lang);
		if (text == null) {
			text = texts.get(DEFAULT_LANGUAGE);
		}
		if (text == null && !texts.isEmpty()) {
			text = texts.values().iterator().next();
		}
		return text;
	}
}
