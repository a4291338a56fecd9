/*
 * Checks that two file URLs whose names differ only in a dot and a dash still get their own
 * content through one cache. Each file holds its own text, and each fetch must return exactly that
 * text.
 */
package de.lanvibex.mybib.el.urlcache;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class UrlCacheTest {

	@Test
	public void addressesThatDifferOnlyInPunctuationKeepTheirOwnContent() throws Exception {
		File folder = Files.createTempDirectory("pages").toFile();
		File dotted = new File(folder, "page.1");
		File dashed = new File(folder, "page-1");
		Files.write(dotted.toPath(), "dotted".getBytes(StandardCharsets.UTF_8));
		Files.write(dashed.toPath(), "dashed".getBytes(StandardCharsets.UTF_8));
		// The cache folder is kept apart from the page folder, and both fetches go through this
		// one cache instance.
		UrlCache cache = new UrlCache(Files.createTempDirectory("cache").toFile());

		assertEquals("dotted", new String(cache.fetch(dotted.toURI().toURL()).getData(), StandardCharsets.UTF_8));
		assertEquals("dashed", new String(cache.fetch(dashed.toURI().toURL()).getData(), StandardCharsets.UTF_8));
	}
}
