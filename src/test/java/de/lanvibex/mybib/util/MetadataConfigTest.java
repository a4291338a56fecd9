/*
 * Parses two XML configurations for metadata fields: MetadataConfig through its readFromString and
 * MetadataListConfig through a plain JAXB unmarshaller. It then checks the parsed field lists and
 * how labels are picked by language.
 */
package de.lanvibex.mybib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;

import org.junit.Test;

public class MetadataConfigTest {

	@Test
	public void readsMetadataDialogConfiguration() {
		MetadataConfig config = MetadataConfig.readFromString("<metadataConfig>"
				+ "<field name='publisher'><label lang='de'>Verlag</label><label lang='en'>Publisher</label></field>"
				+ "<field name='year'><label lang='de'>Jahr</label></field>"
				+ "</metadataConfig>");
		// One entry per field element.
		assertEquals(2, config.field.size());
		assertEquals("Publisher", config.getLabel("publisher", "en"));
		assertEquals("Verlag", config.getLabel("publisher", "de"));
		// a key without a label in the language keeps its first label
		assertEquals("Jahr", config.getLabel("year", "en"));
		// keys not configured are not shown
		assertNull(config.getLabel("signature", "de"));
	}

	@Test
	public void readsMetadataListConfiguration() throws Exception {
		// as MetadataListDialog reads the setting el.viewer.metadatalist.configuration
		MetadataListConfig config = (MetadataListConfig) JAXBContext.newInstance(MetadataListConfig.class).createUnmarshaller()
				.unmarshal(new StringReader("<metadataListConfig><config name='publication'>"
						+ "<field name='publication.metadata.title'><label lang='de'>Titel</label></field>"
						+ "<field name='publication.extradata.signature'/>"
						+ "</config></metadataListConfig>"));
		// Each config element becomes one entry of configs, with its field elements in document
		// order.
		assertEquals(1, config.configs.size());
		MetadataListConfig.MetadataConfig publication = config.configs.get(0);
		assertEquals("publication", publication.name);
		assertEquals(2, publication.fields.size());
		assertEquals("publication.metadata.title", publication.fields.get(0).name);
		// The lang attribute and the text of a label element land in the lang and label fields.
		assertEquals("de", publication.fields.get(0).labels.get(0).lang);
		assertEquals("Titel", publication.fields.get(0).labels.get(0).label);
		// A field without label elements yields an empty list, not null.
		assertEquals(0, publication.fields.get(1).labels.size());
	}
}
