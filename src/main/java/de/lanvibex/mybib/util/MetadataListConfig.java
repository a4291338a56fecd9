/*
 * Maps the metadata list XML onto public fields for JAXB: the root holds named config entries,
 * each entry holds its fields, and each field holds its labels by language. MetadataField and
 * MetadataFieldLabel are also used by MetadataConfig and RisMappingConfig, whose getLabel methods
 * choose among the labels through MetadataConfig.label.
 */
package de.lanvibex.mybib.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Configuration of the metadata list dialog (setting el.viewer.metadatalist.configuration):
 * 
 * <pre>
 * &lt;metadataListConfig&gt;
 *   &lt;config name="publication"&gt;
 *     &lt;field name="publication.metadata.title"&gt;&lt;label lang="de"&gt;Titel&lt;/label&gt;&lt;/field&gt;
 *   &lt;/config&gt;
 * &lt;/metadataListConfig&gt;
 * </pre>
 */
@XmlRootElement(name = "metadataListConfig")
@XmlType(name = "metadataListConfig")
public class MetadataListConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "config", required = false)
	public List<MetadataConfig> configs = new ArrayList<MetadataConfig>();

	/**
	 * This is a different class from the top-level MetadataConfig, which has the same simple name;
	 * that one has the XML type name metadataConfig and this one has metadataListConfigEntry.
	 */
	@XmlType(name = "metadataListConfigEntry")
	public static class MetadataConfig implements Serializable {
		private static final long serialVersionUID = 1L;
		@XmlAttribute(name = "name", required = true)
		public String name;
		@XmlElement(name = "field", required = false)
		public List<MetadataField> fields = new ArrayList<MetadataField>();
	}

	@XmlType(name = "metadataField")
	public static class MetadataField implements Serializable {
		private static final long serialVersionUID = 1L;
		@XmlAttribute(name = "name", required = true)
		public String name;
		@XmlElement(name = "label", required = false)
		public List<MetadataFieldLabel> labels = new ArrayList<MetadataFieldLabel>();
	}

	@XmlType(name = "metadataFieldLabel")
	public static class MetadataFieldLabel implements Serializable {
		private static final long serialVersionUID = 1L;
		@XmlAttribute(name = "lang", required = true)
		public String lang;
		/**
		 * The element text itself; MetadataConfig.label returns it for the first label whose lang
		 * equals the requested language exactly, and otherwise returns the text of the first
		 * label.
		 */
		@XmlValue
		public String label;
	}
}
