package de.lanvibex.mybib.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers: message formatting and wiki links.
 */
public class TextUtils {

	private static final Pattern WIKI_LINK = Pattern.compile("\\[\\[([^|\\]]+)(?:\\|([^\\]]*))?\\]\\]");

	/** {0}, {1} ... in the pattern replaced with the arguments. */
	public static String format(String pattern, Object... args) {
		return MessageFormat.format(pattern, args);
	}

	/** [[uri|label]] and [[uri]] turned into HTML links. */
	public static String convertWikiLinks(String text) {
		if (text == null) {
			return null;
		}
		Matcher matcher = WIKI_LINK.matcher(text);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String uri = matcher.group(1);
			String label = matcher.group(2) != null ? matcher.group(2) : uri;
			matcher.appendReplacement(result, Matcher.quoteReplacement("<a href=\"" + uri + "\">" + label + "</a>"));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	/** Encodes the path of a URL after "http://host:port/", keeping its slashes. */
	public static String urlEncode(String url) {
		if (url == null) {
			return null;
		}
		String prefix = "";
		String rest = url;
		int scheme = url.indexOf("://");
		if (scheme >= 0) {
			prefix = url.substring(0, scheme + 3);
			rest = url.substring(scheme + 3);
		}
		StringBuilder result = new StringBuilder(prefix);
		String[] parts = rest.split("/", -1);
		try {
			for (int i = 0; i < parts.length; i++) {
				if (i > 0) {
					result.append('/');
				}
				// the first part is the host (and port)
				result.append(i == 0 ? parts[i] : URLEncoder.encode(parts[i], "UTF-8").replace("+", "%20"));
			}
		} catch (UnsupportedEncodingException e) {
			return url;
		}
		return result.toString();
	}
}
