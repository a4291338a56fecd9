/*
 * Replaces the four HTML markup characters with entities, copying every other character unchanged;
 * null passes through as null.
 */
package de.lanvibex.mybib.util;

/**
 * The HTML escape of texts shown in HTML labels.
 */
public class Messages {

	public static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder result = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '<':
				result.append("&lt;");
				break;
			case '>':
				result.append("&gt;");
				break;
			// Each ampersand is escaped, so existing entities are escaped twice: "&lt;" becomes
			// "&amp;lt;".
			case '&':
				result.append("&amp;");
				break;
			case '"':
				result.append("&quot;");
				break;
			default:
				result.append(c);
			}
		}
		return result.toString();
	}
}
