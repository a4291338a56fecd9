/*
 * Maps an aggregated usage report to and from XML with JAXB. It holds installation and host
 * metadata, an optional from/to range, and three independent lists of documents, workstations and
 * users. Each list entry stores its figures as a name/value property list rather than as typed
 * fields, keyed by the PROPERTY_* strings its class declares. The static helpers read from a file,
 * stream or string and write formatted UTF-8 to a stream or string; each builds its own
 * JAXBContext, so they share no state.
 */
package de.lanvibex.mybib.el.report2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import de.lanvibex.mybib.el.storage.StreamUtil;

/**
 * Only documents, workstations and users are elements, so only their order shows in the output;
 * the attribute entries carry no order in XML. Entries name Java fields and must follow any field
 * rename.
 */
@XmlRootElement(name = "usage-report")
@XmlType(name = "usage-report", propOrder = { 
		"installation", 
		"host", 
		"generated", 
		"from", 
		"to", 
		"documents", 
		"workstations",
		"users" 
		})
public class UsageReport implements Serializable {
	private static final long serialVersionUID = 1L;

	// Releases the file stream through StreamUtil in finally, including when parsing throws.
	public static UsageReport read(File file) throws JAXBException, IOException {
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			return read(in);
		} finally {
			StreamUtil.closeInputStream(in);
		}
	}

	public static UsageReport read(InputStream in) throws JAXBException, IOException {
		return (UsageReport) JAXBContext.newInstance(UsageReport.class).createUnmarshaller().unmarshal(in);

	}

	// Passes out to StreamUtil.closeOutputStream even on failure, so the caller must not use the
	// stream afterwards.
	public static void write(UsageReport reports, OutputStream out) throws JAXBException, IOException {
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(UsageReport.class);
			Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
			jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			jaxbMarshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			jaxbMarshaller.marshal(reports, out);
		} finally {
			StreamUtil.closeOutputStream(out);
		}
	}

	// Decodes with the same UTF-8 the marshaller wrote. Reading the buffer after write() released
	// it works because closing a ByteArrayOutputStream has no effect on its contents.
	public static String writeToString(UsageReport reports) throws JAXBException, IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			write(reports, out);
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			StreamUtil.closeOutputStream(out);
		}
	}

	public static UsageReport readFromString(String s) throws JAXBException, IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(s.getBytes("UTF-8"));
		try {
			return (UsageReport) JAXBContext.newInstance(UsageReport.class).createUnmarshaller().unmarshal(in);
		} finally {
			StreamUtil.closeInputStream(in);
		}
	}

	public static void main(String[] args) throws Exception {

	}

	@XmlAttribute(name="installation", required=true)
	public String installation;
	@XmlAttribute(name="host", required=true)
	public String host;
	@XmlAttribute(name="release", required=true)
	public String release;
	@XmlAttribute(name="generated", required=true)
	public String generated;
	@XmlAttribute(name="from", required=false)
	public String from;
	@XmlAttribute(name="to", required=false)
	public String to;
	@XmlElement(name="documents", required = true)
	public Documents documents = new Documents();
	@XmlElement(name="workstations", required = true)
	public Workstations workstations = new Workstations();
	@XmlElement(name="users", required = true)
	public Users users = new Users();
	
	@XmlType(name = "documents")
	public static class Documents  implements Serializable  {
		private static final long serialVersionUID = 1L;
		/**
		 * Not derived from document.size(); the producer sets it, and it is written as 0 if left
		 * alone.
		 */
		@XmlAttribute(name="count", required=true)	public int count;
		@XmlElement(name="document", required = true) public List<Document> document = new ArrayList<Document>();
	}

	@XmlType(name = "document", propOrder = { 
			"id",
			"medianumber", 
			"identifier",
			"title",
			"properties"})
	public static class Document implements Serializable {
		private static final long serialVersionUID = 1L;
		// Property names for a document's figures. Property values are strings, so counts and
		// times are stored as text and readers must parse them.
		public static final String PROPERTY_DOCUMENT_VIEWS = "document_views";
		public static final String PROPERTY_DOCUMENT_TIME  = "document_time";
		public static final String PROPERTY_SESSION_COUNT  = "session_count";
		public static final String PROPERTY_USER_COUNT = "user_count";
		public static final String PROPERTY_WORKSTATION_COUNT = "workstation_count";
		// A prefix rather than a full key: for example "extradata:" + "source" gives the property
		// name "extradata:source", letting arbitrary extra fields share the document's property
		// list.
		public static final String PROPERTY_EXTRADATA_PREFIX = "extradata:";
		@XmlAttribute(name = "id", required = true) public String id;
		@XmlAttribute(name="medianumber", required=true)	public String medianumber;
		@XmlAttribute(name="identifier", required=false)	public String identifier;
		@XmlAttribute(name="title", required=false)	public String title;
		@XmlElement(name = "properties", required = true) public Properties properties = new Properties();
	}

	@XmlType(name = "workstations")
	public static class Workstations  implements Serializable  {
		private static final long serialVersionUID = 1L;
		@XmlAttribute(name="count", required=true) public int count;
		@XmlElement(name="workstation", required = true) public List<Workstation> workstation = new ArrayList<Workstation>();
	}
	
	@XmlType(name = "workstation", propOrder = { 
			"id",
			"name",
			"properties"})
	public static class Workstation implements Serializable {
		private static final long serialVersionUID = 1L;
		// Several keys use the same strings as Document and User (document_views, session_count,
		// user_count), so a reader can match each with one string across entry types.
		public static final String PROPERTY_DOCUMENT_COUNT = "document_count";
		public static final String PROPERTY_DOCUMENT_VIEWS = "document_views";
		public static final String PROPERTY_SESSION_COUNT = "session_count";
		public static final String PROPERTY_SESSION_TIME = "session_time";
		public static final String PROPERTY_USER_COUNT = "user_count";
		@XmlAttribute(name = "id", required = true) public String id;
		@XmlAttribute(name="name", required=true) public String name;
		@XmlElement(name = "properties", required = true) public Properties properties = new Properties();
	}
	
	@XmlType(name = "users")
	public static class Users  implements Serializable  {
		private static final long serialVersionUID = 1L;
		@XmlAttribute(name="count", required=true) public int count;
		@XmlElement(name="user", required = true) public List<User> user = new ArrayList<User>();
	}
	
	@XmlType(name = "user", propOrder = { 
			"id",
			"login",
			"properties"})
	public static class User implements Serializable {
		private static final long serialVersionUID = 1L;
		public static final String PROPERTY_WORKSTATION_COUNT = "workstation_count";
		public static final String PROPERTY_DOCUMENT_COUNT = "document_count";
		public static final String PROPERTY_DOCUMENT_VIEWS = "document_views";
		public static final String PROPERTY_SESSION_COUNT = "session_count";
		public static final String PROPERTY_SESSION_TIME = "session_time";
		@XmlAttribute(name = "id", required = true) public String id;
		@XmlAttribute(name="login", required=true) public String login;
		@XmlElement(name = "properties", required = true) public Properties properties = new Properties();
	}
	
	@XmlType(name = "properties")
	public static class Properties implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * The element name comes from the annotation. The list starts empty, so an entry without
		 * properties still marshals an empty properties element.
		 */
		@XmlElement(name = "property", required = true)
		public List<Property> propertys = new ArrayList<Property>();
	}

	@XmlType(name = "property", propOrder = { "name", "value" })
	public static class Property implements Serializable {
		private static final long serialVersionUID = 1L;
		@XmlAttribute(name = "name", required = true)
		public String name;
		@XmlAttribute(name = "value", required = true)
		public String value;
		
		// Required by JAXB to create instances while unmarshalling, since the two-argument
		// constructor below removes the implicit default.
		public Property(){
		}
		
		public Property(String name, String value){
			this.name = name;
			this.value = value;
		}
	}
	
}
