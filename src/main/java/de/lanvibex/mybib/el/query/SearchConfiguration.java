/*
 * JAXB-mapped tree of search index settings: a root with a default config name, configs that each
 * carry localized labels and fields, and fields that carry their own labels and search flags. With
 * FIELD access the public fields, not getters, drive the mapping. The lists start empty, so
 * elements missing from the XML leave empty lists rather than null.
 */
package de.lanvibex.mybib.el.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

/**
 * Configuration of the search indexes, read from the setting el.viewer.search.configuration:
 * <pre>
 * &lt;searchConfiguration default="document"&gt;
 *   &lt;config name="document"&gt;
 *     &lt;label lang="en"&gt;Documents&lt;/label&gt;
 *     &lt;field name="text" performSearch="true" searchCategory="text" extendedSearch="true" sortBy="false"&gt;
 *       &lt;label lang="en"&gt;Full text&lt;/label&gt;
 *     &lt;/field&gt;
 *   &lt;/config&gt;
 * &lt;/searchConfiguration&gt;
 * </pre>
 */
@XmlRootElement(name = "searchConfiguration")
@XmlAccessorType(XmlAccessType.FIELD)
public class SearchConfiguration implements Serializable
{
  private static final long serialVersionUID = 1L;

  @XmlElement(name = "config")
  public List<ConfigEntry> configs = new ArrayList<ConfigEntry>();

  /**
   * Read from the root's default attribute; it stays null if the attribute is absent.
   */
  @XmlAttribute(name = "default")
  public String defaultConfig;

  @XmlAccessorType(XmlAccessType.FIELD)
  public static class ConfigEntry implements Serializable
  {
    private static final long serialVersionUID = 1L;

    @XmlAttribute
    public String name;

    @XmlElement(name = "label")
    public List<ConfigLabel> labels = new ArrayList<ConfigLabel>();

    @XmlElement(name = "field")
    public List<ConfigField> fields = new ArrayList<ConfigField>();
  }

  @XmlAccessorType(XmlAccessType.FIELD)
  public static class ConfigField implements Serializable
  {
    private static final long serialVersionUID = 1L;

    @XmlAttribute
    public String name;

    /**
     * Missing boolean attributes leave these flags false, and a missing searchCategory keeps its
     * "text" initializer, because unmarshalling only sets attributes that are present.
     */
    @XmlAttribute
    public boolean performSearch;

    /** "text" or "metadata" */
    @XmlAttribute
    public String searchCategory = "text";

    @XmlAttribute
    public boolean extendedSearch;

    @XmlAttribute
    public boolean sortBy;

    @XmlElement(name = "label")
    public List<ConfigLabel> labels = new ArrayList<ConfigLabel>();
  }

  @XmlAccessorType(XmlAccessType.FIELD)
  public static class ConfigLabel implements Serializable
  {
    private static final long serialVersionUID = 1L;

    @XmlAttribute
    public String lang;

    /**
     * The element's text becomes the label and lang comes from the attribute; e.g. <label
     * lang="en">Full text</label> gives lang "en" and label "Full text".
     */
    @XmlValue
    public String label;

    /**
     * JAXB needs a no-argument constructor to create instances while unmarshalling.
     */
    public ConfigLabel()
    {
    }
  }
}
