/*
 * Maps a form XML document to Java objects with JAXB, and reads and writes it. The document has a
 * required layout with row and column definitions and an optional content with components. Reading
 * goes from read(File) to read(InputStream), or from readFromString, and both end in unmarshal,
 * which parses through a StAX reader. Writing goes from writeToString to write, which marshals as
 * UTF-8. Each public read or write closes the stream it gets or creates in a finally block, so a
 * caller's stream can't be used afterwards. A new JAXBContext is built on every call.
 */
package de.lanvibex.mybib.el.form;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.annotation.DomHandler;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamResult;

import de.lanvibex.mybib.el.storage.StreamUtil;

/**
 * Root element "form"; the nested static classes mirror its child elements and attributes, and
 * JAXB fills them through their public fields.
 */
@XmlRootElement(name = "form")
@XmlType(name = "form")
public class Form implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both rows and columns stay null when their element is absent, so readers must check them
	 * before use.
	 */
	@XmlType(name = "layout")
	public static class Layout implements Serializable {
		private static final long serialVersionUID = 1L;
		@XmlElement(name = "rows", required = false)
		public Rows rows = null;
		@XmlElement(name = "columns", required = false)
		public Columns columns = null;
	}

	@XmlType(name = "content")
	public static class Content implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Starts as an empty list, so iterating works even with no component element; JAXB adds
		 * one entry per component element.
		 */
		@XmlElement(name = "component", required = false)
		public List<Component2> component = new ArrayList<Component2>();
		@XmlAttribute(name = "background", required = false)
		public String background = null;
		@XmlAttribute(name = "lang", required = false)
		public String lang = null;
	}

	@XmlType(name = "rows")
	public static class Rows implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Empty list by default; each row element adds one Row2 in document order.
		 */
		@XmlElement(name = "row", required = false)
		public List<Row2> row = new ArrayList<Form.Row2>();
	}

	@XmlType(name = "row")
	public static class Row2 implements Serializable {
		private static final long serialVersionUID = 1L;
		@XmlAttribute(name = "id", required = false)
		public String id = null;
		/**
		 * Height is kept as text, so any unit or notation passes through unchanged; it stays the
		 * empty string when the attribute is absent.
		 */
		@XmlAttribute(name = "height", required = true)
		public String height = "";
	}

	@XmlType(name = "columns")
	public static class Columns implements Serializable {
		private static final long serialVersionUID = 1L;
		@XmlElement(name = "column", required = false)
		public List<Column2> column = new ArrayList<Column2>();
	}

	@XmlType(name = "column")
	public static class Column2 implements Serializable {
		private static final long serialVersionUID = 1L;
		@XmlAttribute(name = "id", required = false)
		public String id = null;
		/**
		 * Width is text like the row height and also defaults to the empty string.
		 */
		@XmlAttribute(name = "width", required = true)
		public String width = "";
	}

	@XmlType(name = "component")
	public static class Component2 implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Panel, line, text and image each map a child element; the class allows any mix of them,
		 * including none, so each may be null.
		 */
		@XmlAttribute(name = "row", required = true)
		public String row = "";
		@XmlAttribute(name = "column", required = true)
		public String column = "";
		@XmlAttribute(name = "alignment", required = false)
		public String alignment = "";
		/**
		 * A primitive boolean reads as false when the attribute is absent, and it is written out
		 * on every marshal.
		 */
		@XmlAttribute(name = "opaque", required = false)
		public boolean opaque = false;
		/**
		 * No default here, so color is null when missing and then left out when the form is
		 * written.
		 */
		@XmlAttribute(name = "color", required = true)
		public String color;
		@XmlAttribute(name = "background", required = false)
		public String background = null;
		@XmlElement(name = "panel", required = false)
		public Panel panel = null;
		@XmlElement(name = "line", required = false)
		public Line line = null;
		@XmlElement(name = "text", required = false)
		public Text text = null;
		@XmlElement(name = "image", required = false)
		public Image2 image = null;
	}

	@XmlType(name = "panel")
	public static class Panel implements Serializable {
		private static final long serialVersionUID = 1L;
		@XmlAttribute(name = "name", required = true)
		public String name;
	}

	@XmlType(name = "line")
	public static class Line implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * A missing width reads as 0.
		 */
		@XmlAttribute(name = "width", required = true)
		public int width;
		/**
		 * The field initializer runs before JAXB sets attributes, so "horz" remains when the
		 * attribute is absent.
		 */
		@XmlAttribute(name = "orientation", required = true)
		public String orientation = "horz";
	}

	@XmlType(name = "text")
	public static class Text implements Serializable {
		private static final long serialVersionUID = 1L;
		@XmlAttribute(name = "line", required = true)
		public String line;
		/**
		 * Child elements of text are given to RawXmlHandler, and the XML string it returns is
		 * stored here.
		 */
		@XmlAnyElement(value = RawXmlHandler.class)
		public String value;
	}

	@XmlType(name = "image")
	public static class Image2 implements Serializable {
		private static final long serialVersionUID = 1L;
		@XmlAttribute(name = "name", required = true)
		public String name;
		/**
		 * Width, height, scale and quality are primitives, so absent attributes read as 0 and are
		 * always written back.
		 */
		@XmlAttribute(name = "width", required = false)
		public int width;
		@XmlAttribute(name = "height", required = false)
		public int height;
		@XmlAttribute(name = "scale", required = false)
		public float scale;
		@XmlAttribute(name = "quality", required = false)
		public float quality;
		@XmlAttribute(name = "url", required = false)
		public String url;
		@XmlAttribute(name = "tooltip", required = false)
		public String tooltip;
	}

	// -- Members -------------------------------

	@XmlElement(name = "layout", required = true)
	public Layout layout = null;
	@XmlElement(name = "content", required = false)
	public Content content = null;

	// -- Public Methods -------------------------

	public static Form read(File f) throws JAXBException, IOException {
		// Declared outside the try so the finally can reach it; it stays null when the file can't
		// be opened.
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			return read(in);
		} finally {
			StreamUtil.closeInputStream(in);
		}
	}

	public static Form read(InputStream in) throws JAXBException, IOException {
		// Building the context scans Form and every nested type its annotations reach, and this
		// happens on each call.
		JAXBContext ctx = JAXBContext.newInstance(Form.class);
		Unmarshaller um = ctx.createUnmarshaller();
		try {
			return unmarshal(um, in);
		} finally {
			// Closes the stream the caller passed in, even when parsing fails.
			StreamUtil.closeInputStream(in);
		}
	}

	public static void write(Form f, OutputStream out, boolean indent)
			throws JAXBException, IOException {
		try {
			JAXBContext ctx = JAXBContext.newInstance(Form.class);
			Marshaller m = ctx.createMarshaller();
			// These keys are the string forms of Marshaller.JAXB_FORMATTED_OUTPUT and
			// JAXB_ENCODING; indent is autoboxed to Boolean.
			m.setProperty("jaxb.formatted.output", indent);
			m.setProperty("jaxb.encoding", "UTF-8");
			m.marshal(f, out);
		} finally {
			// The output stream is closed even if marshalling fails, so nothing more can be
			// written to it.
			StreamUtil.closeOutputStream(out);
		}
	}

	public static String writeToString(Form f) throws JAXBException, IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Indentation is on, so the string is multi-line; it is decoded as UTF-8 to match the
			// encoding set in write.
			write(f, out, true);
			// The bytes are taken before the finally block closes the buffer.
			return new String(out.toByteArray(), Charset.forName("UTF-8"));
		} finally {
			StreamUtil.closeOutputStream(out);
		}
	}

	public static Form readFromString(String formAsXml) throws JAXBException, IOException {
		// Encodes the text as UTF-8 bytes so the stream reader can decode them again.
		ByteArrayInputStream in = new ByteArrayInputStream(formAsXml.getBytes(Charset.forName("UTF-8")));
		try {
			JAXBContext ctx = JAXBContext.newInstance(Form.class);
			Unmarshaller um = ctx.createUnmarshaller();
			return unmarshal(um, in);
		} finally {
			StreamUtil.closeInputStream(in);
		}
	}

	// Reads the form with DTDs and external entities disabled
	private static Form unmarshal(Unmarshaller um, InputStream in) throws JAXBException {
		// The properties are set on a new factory before the reader is created, because they only
		// affect readers made afterwards.
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		try {
			return (Form) um.unmarshal(factory.createXMLStreamReader(in));
		} catch (XMLStreamException e) {
			// Wraps the stream reader's XMLStreamException so callers only have to handle
			// JAXBException.
			throw new JAXBException(e);
		}
	}

	// -- Test -----------------------------------

	public static void main(String[] args) throws Exception {
		// Reads a fixed file, prints each component's row and column along with its text or image,
		// then prints the whole form written back as XML.
		Form f = read(new File("d:/temp/form.xml"));
		for (Form.Component2 comp : f.content.component) {
			System.out.println(comp.row + ":" + comp.column);
			if (comp.text != null) {
				System.out.println(comp.text.value);
			} else if (comp.image != null) {
				System.out.println(comp.image);
			}
		}
		System.out.println(Form.writeToString(f));
	}

	// -- Handler classes ---------------

	/**
	 * Keeps the mixed content of a text element as raw XML string.
	 */
	public static class RawXmlHandler implements Serializable, DomHandler<String, StreamResult> {

		private static final long serialVersionUID = 1L;

		@Override
		public StreamResult createUnmarshaller(ValidationEventHandler handler) {
			// JAXB serializes each matched element into this result, and the StringWriter collects
			// the text in memory.
			return new StreamResult(new StringWriter());
		}

		@Override
		public String getElement(StreamResult r) {
			String xml = r.getWriter().toString();
			// strip a leading XML declaration
			if (xml.startsWith("<?xml")) {
				// For `<?xml version="1.0"?><p/>`, indexOf returns 19, and substring(21) leaves
				// `<p/>`; any whitespace after the declaration is kept.
				int idx = xml.indexOf("?>");
				if (idx != -1) {
					xml = xml.substring(idx + 2);
				}
			}
			return xml;
		}

		@Override
		public Source marshal(String xml, ValidationEventHandler handler) {
			return null;
		}

	}
}
