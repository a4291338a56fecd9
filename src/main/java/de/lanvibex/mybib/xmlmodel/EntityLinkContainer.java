/*
 * Maps a list of entity links to XML under the root "entitylink-container", with a count attribute
 * and one "entitylink" element per link. importData and exportData follow the same pattern as
 * EntityLink's, closing the given stream on success and failure alike.
 */
package de.lanvibex.mybib.xmlmodel;

import de.lanvibex.mybib.el.storage.StreamUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.stream.XMLInputFactory;

@XmlRootElement(name = "entitylink-container")
@XmlType(name = "entitylink-container")
public class EntityLinkContainer implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Stored as given; nothing here ties it to entityLinks.size(), so keep the two in step before
	 * exporting.
	 */
	@XmlAttribute(name = "count", required = true)
	public int count = 0;

	/**
	 * The element name is singular, so each link appears as its own <entitylink> child with no
	 * wrapper element.
	 */
	@XmlElement(name = "entitylink", required = true)
	public List<EntityLink> entityLinks = new ArrayList<EntityLink>();

	/**
	 * Any parse or binding failure is rethrown as a plain Exception with the original as cause;
	 * the input stream is closed either way.
	 */
	public static EntityLinkContainer importData(final InputStream in) throws Exception {
		JAXBContext jaxbContext = JAXBContext.newInstance(EntityLinkContainer.class);
		Unmarshaller u = jaxbContext.createUnmarshaller();
		try {
			// no DTDs or external entities in imported data
			XMLInputFactory xif = XMLInputFactory.newFactory();
			xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			return (EntityLinkContainer) u.unmarshal(xif.createXMLStreamReader(in));
		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			StreamUtil.closeInputStream(in);
		}
	}

	/**
	 * Exceptions propagate unwrapped; the output stream is closed even if marshalling fails.
	 */
	public static void exportData(final EntityLinkContainer entityLinkContainer, final OutputStream out, final boolean formatted) throws Exception {
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(EntityLinkContainer.class);
			Marshaller m = jaxbContext.createMarshaller();
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, formatted);
			m.marshal(entityLinkContainer, out);
		} finally {
			StreamUtil.closeOutputStream(out);
		}
	}

}
