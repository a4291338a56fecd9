package de.lanvibex.mybib.util;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import de.lanvibex.mybib.util.MetadataListConfig.MetadataFieldLabel;

/**
 * Mapping of metadata keys to RIS tags (setting el.viewer.metadata.ris.mapping.configuration).
 * 
 * <pre>
 * &lt;risMappingConfig&gt;
 *   &lt;field el="title" ris="TI"&gt;&lt;label lang="de"&gt;Titel&lt;/label&gt;&lt;/field&gt;
 * &lt;/risMappingConfig&gt;
 * </pre>
 */
@XmlRootElement(name = "risMappingConfig")
@XmlType(name = "risMappingConfig")
public class RisMappingConfig implements Serializable {

	private static final Log LOG = LogFactory.getLog(RisMappingConfig.class);

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "field", required = false)
	public List<RisField> field = new ArrayList<RisField>();

	@XmlType(name = "risField")
	public static class RisField implements Serializable {
		private static final long serialVersionUID = 1L;
		/** the metadata key */
		@XmlAttribute(name = "el", required = true)
		public String el;
		/** the RIS tag */
		@XmlAttribute(name = "ris", required = true)
		public String ris;
		@XmlElement(name = "label", required = false)
		public List<MetadataFieldLabel> labels = new ArrayList<MetadataFieldLabel>();
	}

	/**
	 * Reads a mapping from its XML; null if there is none or it cannot be read.
	 */
	public static RisMappingConfig readFromString(String xml) {
		if (xml == null || xml.trim().length() == 0) {
			return null;
		}
		try {
			return (RisMappingConfig) JAXBContext.newInstance(RisMappingConfig.class).createUnmarshaller().unmarshal(new StringReader(xml));
		}
		catch (Exception e) {
			LOG.error("", e);
			return null;
		}
	}

	/**
	 * Returns the label of the metadata key in the language (else its first label, else the key),
	 * null if the key is not mapped.
	 */
	public String getLabel(String el, String language) {
		for (RisField risField : field) {
			if (risField.el != null && risField.el.equals(el)) {
				return MetadataConfig.label(risField.labels, el, language);
			}
		}
		return null;
	}
}
