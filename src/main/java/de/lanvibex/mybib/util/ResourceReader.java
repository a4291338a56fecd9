/*
 * Loads classpath resources relative to a given class as byte arrays or UTF-8 text. A missing
 * resource or a read error ends as an empty array, and readLocalizedFromClasspath uses that empty
 * array as its signal to fall back.
 */
package de.lanvibex.mybib.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads resources that lie beside a class on the classpath.
 */
public class ResourceReader {

	private static final Log LOG = LogFactory.getLog(ResourceReader.class);

	/** The bytes of the resource, an empty array if there is none. */
	public static byte[] readBytesFromClasspath(Class<?> clazz, String name) {
		InputStream input = clazz.getResourceAsStream(name);
		if (input == null) {
			return new byte[0];
		}
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = input.read(buffer)) > 0) {
				output.write(buffer, 0, read);
			}
			return output.toByteArray();
		} catch (IOException e) {
			LOG.error("could not read " + name, e);
			return new byte[0];
		} finally {
			try {
				input.close();
			} catch (IOException e) {
				LOG.debug("", e);
			}
		}
	}

	/** name_lang.ext if it exists, else name.ext. */
	public static byte[] readLocalizedFromClasspath(Class<?> clazz, String name, String lang) {
		int dot = name.lastIndexOf('.');
		// Example: name help.html and lang de give help_de.html; name readme, which has no dot,
		// gives readme_de.
		String localized = dot < 0 ? name + "_" + lang : name.substring(0, dot) + "_" + lang + name.substring(dot);
		byte[] data = readBytesFromClasspath(clazz, localized);
		// A localized resource that exists but is empty also falls back to the default one.
		return data.length > 0 ? data : readBytesFromClasspath(clazz, name);
	}

	public static String readTextFromClasspath(Class<?> clazz, String name) {
		return new String(readBytesFromClasspath(clazz, name), StandardCharsets.UTF_8);
	}
}
