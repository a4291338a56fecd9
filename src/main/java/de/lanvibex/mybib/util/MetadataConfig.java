package de.lanvibex.mybib.util;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import de.lanvibex.mybib.util.MetadataListConfig.MetadataField;
import de.lanvibex.mybib.util.MetadataListConfig.MetadataFieldLabel;

/**
 * Configuration of the metadata dialog (setting el.viewer.metadata.dialog.configuration): the
 * metadata keys shown and their labels.
 * 
 * <pre>
 * &lt;metadataConfig&gt;
 *   &lt;field name="publisher"&gt;&lt;label lang="de"&gt;Verlag&lt;/label&gt;&lt;label lang="en"&gt;Publisher&lt;/label&gt;&lt;/field&gt;
 * &lt;/metadataConfig&gt;
 * </pre>
 */
@XmlRootElement(name = "metadataConfig")
@XmlType(name = "metadataConfig")
public class MetadataConfig implements Serializable {

	private static final Log LOG = LogFactory.getLog(MetadataConfig.class);

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "field", required = false)
	public List<MetadataField> field = new ArrayList<MetadataField>();

	/**
	 * Reads a configuration from its XML; null if there is none or it cannot be read.
	 */
	public static MetadataConfig readFromString(String xml) {
		if (xml == null || xml.trim().length() == 0) {
			return null;
		}
		try {
			return (MetadataConfig) JAXBContext.newInstance(MetadataConfig.class).createUnmarshaller().unmarshal(new StringReader(xml));
		}
		catch (Exception e) {
			LOG.error("", e);
			return null;
		}
	}

	/**
	 * Returns the label of the metadata key in the language (else its first label, else the key),
	 * null if the key is not configured.
	 */
	public String getLabel(String key, String language) {
		for (MetadataField metadataField : field) {
			if (metadataField.name != null && metadataField.name.equals(key)) {
				return label(metadataField.labels, key, language);
			}
		}
		return null;
	}

	static String label(List<MetadataFieldLabel> labels, String name, String language) {
		for (MetadataFieldLabel label : labels) {
			if (label.lang != null && label.lang.equals(language)) {
				return label.label;
			}
		}
		return labels.isEmpty() ? name : labels.get(0).label;
	}
}
