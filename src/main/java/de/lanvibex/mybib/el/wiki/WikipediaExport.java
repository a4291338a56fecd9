/*
 * JAXB binding for a MediaWiki XML export that keeps only one page: its title, id, redirect and a
 * single revision with timestamp and text. importMetaData parses bytes through a namespace-aware
 * SAX reader that does not load external entities or DTDs, and wraps any failure in a plain
 * Exception. exportData marshals the tree and closes the output stream.
 */
package de.lanvibex.mybib.el.wiki;

import de.lanvibex.mybib.el.storage.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.io.Serializable;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@XmlRootElement(name="mediawiki", namespace="http://www.mediawiki.org/xml/export-0.7/")
@XmlType(name="mediawiki", namespace="http://www.mediawiki.org/xml/export-0.7/")
public class WikipediaExport implements Serializable {

  private static final long serialVersionUID = 1L;
  
  public static final String NAMESPACE = "http://www.mediawiki.org/xml/export-0.7/";
 
  /**
   * Starts as an empty WikiPage, so toString works on a new object; toString reads page.title and
   * needs page to be non-null.
   */
  @XmlElement(name="page", namespace=WikipediaExport.NAMESPACE, required=true)
  public WikiPage page = new WikiPage();

  @Override
  public String toString()
  {
    return "XmlWikipedia, title: " + page.title;
  }
  
  public static WikipediaExport importMetaData(byte[] data)
  throws Exception
  {
    Unmarshaller jaxu = JAXBContext.newInstance(WikipediaExport.class).createUnmarshaller();
    ByteArrayInputStream bis = null;
    try {
      bis = new ByteArrayInputStream(data);
      // parse without resolving external entities
      SAXParserFactory parserFactory = SAXParserFactory.newInstance();
      // Every binding is qualified with the export namespace, so namespace awareness is needed for
      // the elements to match.
      parserFactory.setNamespaceAware(true);
      parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // A parser that does not know this Apache Xerces feature makes setFeature throw, and the
      // catch below wraps that exception.
      parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      XMLReader reader = parserFactory.newSAXParser().getXMLReader();
      return (WikipediaExport)jaxu.unmarshal(new SAXSource(reader, new InputSource(bis)));
    }
    catch (Exception e) {
      // Any failure leaves as a plain Exception with the original as its cause.
      throw new Exception(e);
    }
    finally {
      StreamUtil.closeInputStream(bis);
    }
  }
  
  /**
   * os is closed in the finally block on success as well as on failure, so callers must not reuse
   * it.
   */
  public static void exportData(WikipediaExport wikipedia, OutputStream os, boolean formatted)
  throws Exception
  {
    try {
      Marshaller jaxu = JAXBContext.newInstance(WikipediaExport.class).createMarshaller();
      jaxu.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, formatted);
      jaxu.marshal(wikipedia, os);
    }
    finally {
      StreamUtil.closeOutputStream(os);
    }
  }
  
  @XmlType(name="page", namespace="http://www.mediawiki.org/xml/export-0.7/")
  public static class WikiPage implements Serializable {
    
    private static final long serialVersionUID = 1L;

    @XmlElement(name="title", namespace=WikipediaExport.NAMESPACE, required=true)
    public String title = "";
    
    @XmlElement(name="id", namespace=WikipediaExport.NAMESPACE, required=true)
    public String id = "";
    
    /**
     * Stays null when the export has no redirect element, while the other strings default to empty
     * text.
     */
    @XmlElement(name="redirect", namespace=WikipediaExport.NAMESPACE, required=true)
    public String redirect = null;
    
    /**
     * Stays null until an export supplies a revision element; the page holds one revision.
     */
    @XmlElement(name="revision", namespace=WikipediaExport.NAMESPACE, required=true)
    public WikiRevision revision = null;
    
  }
  
  @XmlType(name="revision", namespace="http://www.mediawiki.org/xml/export-0.7/")
  public static class WikiRevision implements Serializable {
    
    private static final long serialVersionUID = 1L;

    @XmlElement(name="timestamp", namespace=WikipediaExport.NAMESPACE, required=true)
    public String timestamp = "";
    
    @XmlElement(name="text", namespace=WikipediaExport.NAMESPACE, required=true)
    public String text = "";
    
  }
  
}
