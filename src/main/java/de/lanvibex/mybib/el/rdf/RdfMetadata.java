/*
 * JAXB binding for RDF/XML metadata: a root RDF element holding a list of Description elements,
 * each with single resource-valued properties drawn from the RDF, RDFS, FOAF, OWL, DBpedia and
 * Dublin Core vocabularies. importMetaData turns raw bytes into this tree through a
 * namespace-aware SAX reader set up not to fetch external entities or DTDs. exportData writes a
 * tree back out and closes the target stream. RdfResource holds a resource attribute and text
 * content, and getEntry renders one as a double-bracket link with an optional label.
 */
package de.lanvibex.mybib.el.rdf;

import de.lanvibex.mybib.el.storage.StreamUtil;

import java.io.ByteArrayInputStream;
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
import javax.xml.bind.annotation.XmlValue;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@XmlRootElement(name="RDF", namespace="http://www.w3.org/1999/02/22-rdf-syntax-ns#")
@XmlType(name="RDF", namespace="http://www.w3.org/1999/02/22-rdf-syntax-ns#")
public class RdfMetadata implements Serializable {

  private static final long serialVersionUID = 1L;
  
  /**
   * Namespace URIs of the bound vocabularies. Most annotations below spell these URIs as literals,
   * so a change here has to be repeated there.
   */
  public static final String NAMESPACE_RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";

  public static final String NAMESPACE_RDFS = "http://www.w3.org/2000/01/rdf-schema#";

  public static final String NAMESPACE_FOAF = "http://xmlns.com/foaf/0.1/";

  public static final String NAMESPACE_DBPEDIA_OWL = "http://dbpedia.org/ontology/";

  public static final String NAMESPACE_N0PRED = "http://de.dbpedia.org/property/";

  public static final String NAMESPACE_OWL = "http://www.w3.org/2002/07/owl#";
  
  public static final String NAMESPACE_DCTERMS = "http://purl.org/dc/terms/";
  
  /**
   * Starts empty, so a new object marshals with no Description elements; unmarshalling adds one
   * entry per Description element.
   */
  @XmlElement(name="Description", namespace="http://www.w3.org/1999/02/22-rdf-syntax-ns#", required=true)
  public List<RdfDescription> description = new ArrayList<RdfDescription>();
  
  /**
   * Constructs a RdfMetadata object from the given XML data.
   * 
   * @param data    XML data
   * @return  RdfMetadata object
   */
  public static RdfMetadata importMetaData(byte[] data)
  throws Exception
  {
    // A JAXBContext is created on each call; nothing is cached between imports.
    Unmarshaller jaxu = JAXBContext.newInstance(RdfMetadata.class).createUnmarshaller();
    ByteArrayInputStream bis = null;
    try {
      bis = new ByteArrayInputStream(data);
      // parse without resolving external entities
      SAXParserFactory parserFactory = SAXParserFactory.newInstance();
      // Every binding is namespace-qualified, so without namespace awareness the elements would
      // not match their bindings.
      parserFactory.setNamespaceAware(true);
      parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // This feature name belongs to the Apache Xerces parser; a parser that does not support it
      // makes setFeature throw, and the catch below wraps that exception.
      parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      XMLReader reader = parserFactory.newSAXParser().getXMLReader();
      // The SAXSource makes JAXB read through the reader configured above instead of creating its
      // own parser.
      return (RdfMetadata)jaxu.unmarshal(new SAXSource(reader, new InputSource(bis)));
    }
    catch (Exception e) {
      // Every failure, whether from JAXB, the parser setup or the XML itself, leaves as a plain
      // Exception with the original as its cause.
      throw new Exception(e);
    }
    finally {
      StreamUtil.closeInputStream(bis);
    }
  }

  /**
   * Marshals metaData to os, indented when formatted is true. os is closed in the finally block
   * even after success, so the caller cannot write to it afterwards.
   */
  public static void exportData(RdfMetadata metaData, OutputStream os, boolean formatted)
  throws Exception
  {
    try {
      Marshaller jaxu = JAXBContext.newInstance(RdfMetadata.class).createMarshaller();
      jaxu.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, formatted);
      jaxu.marshal(metaData, os);
    }
    finally {
      StreamUtil.closeOutputStream(os);
    }
  }
  
  /**
   * One Description element: the required about attribute plus optional properties, each held as a
   * single RdfResource that is null when its element is absent.
   */
  @XmlType(name="Description", namespace="http://www.w3.org/1999/02/22-rdf-syntax-ns#")
  public static class RdfDescription implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlAttribute(name="about", namespace="http://www.w3.org/1999/02/22-rdf-syntax-ns#", required=true)
    public String about = "";
    
    @XmlElement(name="type", namespace="http://www.w3.org/1999/02/22-rdf-syntax-ns#")
    public RdfResource type = null;
      
    @XmlElement(name="primaryTopic", namespace="http://xmlns.com/foaf/0.1/")
    public RdfResource primaryTopic = null;
      
    @XmlElement(name="sameAs", namespace="http://www.w3.org/2002/07/owl#")
    public RdfResource sameAs = null;
      
    @XmlElement(name="name", namespace="http://de.dbpedia.org/property/")
    public RdfResource name = null;
      
    @XmlElement(name="givenName", namespace="http://xmlns.com/foaf/0.1/")
    public RdfResource givenName = null;

    @XmlElement(name="surname", namespace="http://xmlns.com/foaf/0.1/")
    public RdfResource surName = null;

    @XmlElement(name="individualisedPnd", namespace="http://dbpedia.org/ontology/")
    public RdfResource pnd = null;

    @XmlElement(name="page", namespace="http://xmlns.com/foaf/0.1/")
    public RdfResource page = null;

    @XmlElement(name="comment", namespace="http://www.w3.org/2000/01/rdf-schema#")
    public RdfResource comment = null;
    
    @XmlElement(name="abstract", namespace="http://dbpedia.org/ontology/")
    public RdfResource abstractText = null;

    @XmlElement(name="kurzbeschreibung", namespace="http://de.dbpedia.org/property/")
    public RdfResource kurzbeschreibung = null;
    
    @XmlElement(name="birthDate", namespace="http://dbpedia.org/ontology/")
    public RdfResource birthDate = null;

    @XmlElement(name="birthPlace", namespace="http://dbpedia.org/ontology/")
    public RdfResource birthPlace = null;

    @XmlElement(name="deathDate", namespace="http://dbpedia.org/ontology/")
    public RdfResource deathDate = null;
    
    @XmlElement(name="deathPlace", namespace="http://dbpedia.org/ontology/")
    public RdfResource deathPlace = null;
    
    @XmlElement(name="geburtsdatum", namespace="http://de.dbpedia.org/property/")
    public RdfResource geburtsDatum = null;
    
    @XmlElement(name="geburtsort", namespace="http://de.dbpedia.org/property/")
    public RdfResource geburtsOrt = null;
    
    @XmlElement(name="sterbedatum", namespace="http://de.dbpedia.org/property/")
    public RdfResource sterbeDatum = null;
    
    @XmlElement(name="sterbeort", namespace="http://de.dbpedia.org/property/")
    public RdfResource sterbeOrt = null;
    
    @XmlElement(name="breitengrad", namespace="http://de.dbpedia.org/property/")
    public RdfResource breitengrad = null;
    
    /**
     * The element name holds a non-ASCII letter written as a Unicode escape; the field uses an
     * ASCII spelling.
     */
    @XmlElement(name="l\u00e4ngengrad", namespace="http://de.dbpedia.org/property/")
    public RdfResource laengengrad = null;
    
    @XmlElement(name="thumbnail", namespace="http://dbpedia.org/ontology/")
    public RdfResource thumbnail = null;
    
    @XmlElement(name="depiction", namespace="http://xmlns.com/foaf/0.1/")
    public RdfResource depiction = null;

    @XmlElement(name="label", namespace="http://www.w3.org/2000/01/rdf-schema#")
    public RdfResource label = null;
    
    @XmlElement(name="art", namespace="http://de.dbpedia.org/property/")
    public RdfResource art = null;
    
    @XmlElement(name="postalCode", namespace="http://dbpedia.org/ontology/")
    public RdfResource postalCode = null;
    
    @XmlElement(name="wikiPageDisambiguates", namespace="http://dbpedia.org/ontology/")
    public RdfResource wikiPageDisambiguates = null;

    @XmlElement(name="wikiPageRedirects", namespace="http://dbpedia.org/ontology/")
    public RdfResource wikiPageRedirects = null;
    
    @XmlElement(name="subject", namespace="http://purl.org/dc/terms/")
    public RdfResource dcSubject = null;
  }
  
  /**
   * One property value: the resource attribute, which defaults to empty text, and the element's
   * text content.
   */
  public static class RdfResource implements Serializable
  {
	private static final long serialVersionUID = 1L;

	@XmlAttribute(name="resource", namespace=RdfMetadata.NAMESPACE_RDF, required=true)
	public String resource = "";
	
	@XmlValue
	public String value;
	
    /**
     * Builds '[[', then the resource if it is non-empty, then '|' and a label, then ']]'. The
     * label is the text value when that is non-empty. Otherwise, for a resource starting with the
     * DBpedia resource prefix tested below, the label is the last path segment with underscores
     * turned into spaces, so a segment Foo_Bar gives the label Foo Bar. Any other resource gets no
     * label. With both fields empty the result is '[[]]'. value has no initializer, so it must be
     * non-null before this is called.
     */
    public String getEntry()
    {
      String result = "[[";
      if (resource.length() > 0) {
  	    result += resource;
      }
      if (value.length() > 0) {
        result += ("|" + value);
      }
      else if (resource.startsWith("http://de.dbpedia.org/resource/")) {
    	  result += ("|" + resource.substring(resource.lastIndexOf('/') + 1).replaceAll("_", " "));
      }
      result += "]]";
      return result;
    }
  }
  
}
