/*
 * Maps one directed link between two entities to XML under the root "entitylink": a type and
 * updated timestamp as attributes, source and target addresses as elements, and an optional
 * description. importData parses a stream with DTDs and external entities turned off and
 * exportData writes one out; each closes the given stream whatever the outcome.
 */
package de.lanvibex.mybib.xmlmodel;

import de.lanvibex.mybib.el.storage.StreamUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.stream.XMLInputFactory;

@XmlRootElement(name = "entitylink")
@XmlType(name = "entitylink")
public class EntityLink implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * An endpoint of the link, named by dataset, label and uri; JAXB omits attributes whose value
	 * is null when writing, despite required=true.
	 */
	@XmlType(name = "address")
	public static class Address {
		@XmlAttribute(name = "dataset", required = true)
		public String dataset = null;

		@XmlAttribute(name = "label", required = true)
		public String label = null;

		@XmlAttribute(name = "uri", required = true)
		public String uri = null;
	}

	/**
	 * The Java name differs from the XML attribute "type"; a link read without that attribute
	 * keeps "unknown".
	 */
	@XmlAttribute(name = "type", required = true)
	public String linkType = "unknown";

	@XmlAttribute(name = "updated", required = true)
	public Date updated = new Date();

	@XmlElement(name = "source", required = true)
	public Address source = new Address();

	@XmlElement(name = "target", required = true)
	public Address target = new Address();

	/**
	 * The empty default is written as an empty <description> element rather than omitted.
	 */
	@XmlElement(name = "description", required = false)
	public String description = "";

	/**
	 * Any parse or binding failure is rethrown as a plain Exception with the original as cause,
	 * and the input stream is closed in every case.
	 */
	public static EntityLink importData(final InputStream in) throws Exception {
		JAXBContext jaxbContext = JAXBContext.newInstance(EntityLink.class);
		Unmarshaller u = jaxbContext.createUnmarshaller();
		try {
			// no DTDs or external entities in imported data
			XMLInputFactory xif = XMLInputFactory.newFactory();
			xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			return (EntityLink) u.unmarshal(xif.createXMLStreamReader(in));
		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			StreamUtil.closeInputStream(in);
		}
	}

	/**
	 * Exceptions propagate unwrapped; the output stream is closed even when marshalling fails.
	 */
	public static void exportData(final EntityLink entityLink, final OutputStream out, final boolean formatted) throws Exception {
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(EntityLink.class);
			Marshaller m = jaxbContext.createMarshaller();
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, formatted);
			m.marshal(entityLink, out);
		} finally {
			StreamUtil.closeOutputStream(out);
		}
	}

}
