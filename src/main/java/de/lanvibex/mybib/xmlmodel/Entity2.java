/*
 * Maps one entity to XML with JAXB: the root "entity" carries label, type, uri and updated
 * attributes, and the identifier and metadata elements each hold a list of key/value field
 * elements. importData parses a stream with DTDs and external entities turned off and exportData
 * writes one out; each closes the stream it is given, whether or not the call succeeds. getField
 * searches such a field list by key.
 */
package de.lanvibex.mybib.xmlmodel;

import de.lanvibex.mybib.el.storage.StreamUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.stream.XMLInputFactory;

@XmlRootElement(name = "entity")
@XmlType(name = "entity")
public class Entity2 implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Each Field in the list is written as a <field key=".." value=".."/> child of <identifier>.
	 */
	@XmlType(name = "identifier")
	public static class Identifier {
		@XmlElement(name = "field", required = true)
		public List<Field> field = new ArrayList<Field>();
	}


	@XmlType(name = "source")
	public static class Source2 {
		@XmlAttribute(name = "name", required = true)
		public String name = null;

		@XmlAttribute(name = "url", required = true)
		public String url = null;

		@XmlElement(name = "field", required = true)
		public List<Field> field = new ArrayList<Field>();

	}

	@XmlType(name = "metadata")
	public static class Metadata {
		@XmlElement(name = "field", required = true)
		public List<Field> field = new ArrayList<Field>();
	}

	@XmlType(name = "field", propOrder = { "key", "value" })
	public static class Field {
		@XmlAttribute(name = "key", required = true)
		public String key;
		@XmlAttribute(name = "value", required = true)
		public String value;

		// JAXB needs this no-argument constructor to create fields while reading.
		public Field() {
		}

		public Field(final String key, final String value) {
			this.key = key;
			this.value = value;
		}

	}


	@XmlAttribute(name = "label", required = true)
	public String label = "";

	@XmlAttribute(name = "type", required = true)
	public String type = "";

	@XmlAttribute(name = "uri", required = true)
	public String uri = "";

	/**
	 * Defaults to the time the object is built; importData replaces it with the file's value when
	 * the attribute is present.
	 */
	@XmlAttribute(name = "updated", required = true)
	public Date updated = new Date();


	@XmlElement(name = "identifier", required = true)
	public Identifier identifier = new Identifier();

	@XmlElement(name = "metadata", required = true)
	public Metadata metadata = new Metadata();

	/**
	 * A new JAXBContext is built on every call; any parse or binding failure is rethrown as a
	 * plain Exception with the original as cause, and the input stream is closed in every case.
	 */
	public static Entity2 importData(final InputStream in) throws Exception {
		JAXBContext jaxbContext = JAXBContext.newInstance(Entity2.class);
		Unmarshaller u = jaxbContext.createUnmarshaller();
		try {
			// no DTDs or external entities in imported data
			XMLInputFactory xif = XMLInputFactory.newFactory();
			xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			return (Entity2) u.unmarshal(xif.createXMLStreamReader(in));
		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			StreamUtil.closeInputStream(in);
		}
	}

	/**
	 * Unlike importData, failures propagate unwrapped; the output stream is closed even when
	 * marshalling fails.
	 */
	public static void exportData(final Entity2 entity, final OutputStream out, final boolean formatted) throws Exception {
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(Entity2.class);
			Marshaller m = jaxbContext.createMarshaller();
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, formatted);
			m.marshal(entity, out);
		} finally {
			StreamUtil.closeOutputStream(out);
		}
	}

	/**
	 * Returns the first field whose key matches, or null; a null search key never matches, but a
	 * field with a null key throws NullPointerException.
	 */
	public static Field getField(final List<Field> fields, final String key) {
		for (Field field : fields) {
			if (field.key.equals(key)) {
				return field;
			}
		}
		return null;
	}

}
