package de.lanvibex.mybib.util;

import java.net.URI;
import java.util.regex.Pattern;

public class UriUtils {
	/**
	 * Needs three or more lowercase letters before the colon, so "http:x" matches but "C:/x" and
	 * "HTTP:x" get the file prefix.
	 */
	private static Pattern URL_SCHEME_PATTERN = Pattern.compile("[a-z]{3,}?:.*");

	public static URI withFileScheme(final URI uri) {
		if (uri.getScheme() == null) {
			return URI.create("file:///" + uri.toString());
		}
		return uri;
	}

	public static URI toUri(final String link) {
		// Only spaces are escaped, so other characters that are illegal in a URI still make
		// URI.create throw.
		final String value = link.replaceAll(" ", "%20");
		if (URL_SCHEME_PATTERN.matcher(value).matches()) {
			return URI.create(value);
		}
		return URI.create("file:///" + value);
	}


	public static String stripExtension(final String filename) {
		String name = filename;
		if (filename != null) {
			int index = filename.lastIndexOf('.');
			if (index != -1) {
				name = filename.substring(0, index);
			}
		}
		return name;
	}

}
