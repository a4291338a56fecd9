/*
 * Passes a one-page MediaWiki export as UTF-8 bytes to WikipediaExport.importMetaData. It checks
 * that the page's title, id, revision timestamp and revision text arrive as the plain strings of
 * the document.
 */
package de.lanvibex.mybib.el.wiki;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class WikipediaExportTest {

	@Test
	public void parsesPageExport() throws Exception {
		String xml = "<mediawiki xmlns='http://www.mediawiki.org/xml/export-0.7/'><page>"
				+ "<title>Clemens August Graf von Galen</title><id>168813</id>"
				+ "<revision><timestamp>2012-10-01T12:00:00Z</timestamp>"
				+ "<text xml:space='preserve'>'''Clemens August''' war [[Bischof]] von [[M\u00fcnster]].</text>"
				+ "</revision></page></mediawiki>";
		WikipediaExport export = WikipediaExport.importMetaData(xml.getBytes(StandardCharsets.UTF_8));
		assertEquals("Clemens August Graf von Galen", export.page.title);
		assertEquals("168813", export.page.id);
		assertEquals("2012-10-01T12:00:00Z", export.page.revision.timestamp);
		// The wiki markup and the escaped umlaut must come through unparsed and intact.
		assertEquals("'''Clemens August''' war [[Bischof]] von [[M\u00fcnster]].", export.page.revision.text);
	}
}
