/*
 * Reads an XML mapping of field names to RIS tags. It checks that each field keeps its el and ris
 * attributes in document order and that getLabel picks the label by language, returning null for
 * an unmapped name.
 */
package de.lanvibex.mybib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RisMappingConfigTest {

	@Test
	public void readsRisMapping() {
		RisMappingConfig config = RisMappingConfig.readFromString("<risMappingConfig>"
				+ "<field el='title' ris='TI'><label lang='de'>Titel</label><label lang='en'>Title</label></field>"
				+ "<field el='year' ris='PY'><label lang='de'>Jahr</label></field>"
				+ "</risMappingConfig>");
		assertEquals(2, config.field.size());
		assertEquals("title", config.field.get(0).el);
		assertEquals("TI", config.field.get(0).ris);
		assertEquals("PY", config.field.get(1).ris);
		assertEquals("Title", config.getLabel("title", "en"));
		assertEquals("Jahr", config.getLabel("year", "de"));
		assertNull(config.getLabel("publisher", "de"));
	}
}
