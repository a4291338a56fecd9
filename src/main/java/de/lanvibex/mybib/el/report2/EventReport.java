/*
 * Maps an event report to and from XML through JAXB annotations, with static helpers that read it
 * from a file, stream or string and write it to a stream or string. A report carries installation
 * and host metadata plus two nested trees: actions, each holding action entries, and documents,
 * each holding events. Both entries and events keep extra detail as a free-form list of name/value
 * properties. Every helper builds its own JAXBContext, so the calls share no state and need no
 * set-up order.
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
 * XML attributes carry no order, so in this list only actions before documents fixes the output
 * layout. Entries are Java field names, so renaming a field means updating this list too.
 */
@XmlRootElement(name = "event-report")
@XmlType(name = "event-report", propOrder = { 
		"installation", 
		"host", 
		"generated", 
		"from", 
		"to", 
		"actions", 
		"documents" 
		})
public class EventReport implements Serializable {
	private static final long serialVersionUID = 1L;

	// Delegates to read(InputStream) and hands the opened stream to StreamUtil.closeInputStream in
	// finally, on success and on a parse failure alike.
	public static EventReport read(File file) throws JAXBException, IOException {
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			return read(in);
		} finally {
			StreamUtil.closeInputStream(in);
		}
	}

	// The cast holds because the context is built for EventReport alone. The stream is not closed
	// here, so the caller keeps ownership. No schema is set, so required flags are not checked
	// while reading.
	public static EventReport read(InputStream in) throws JAXBException, IOException {
		return (EventReport) JAXBContext.newInstance(EventReport.class).createUnmarshaller().unmarshal(in);

	}

	// Writes indented UTF-8 XML. The stream goes to StreamUtil.closeOutputStream in finally
	// whatever the outcome, so callers cannot append to it afterwards.
	public static void write(EventReport reports, OutputStream out) throws JAXBException, IOException {
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(EventReport.class);
			Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
			jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			jaxbMarshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			jaxbMarshaller.marshal(reports, out);
		} finally {
			StreamUtil.closeOutputStream(out);
		}
	}

	// Decodes with UTF-8, the encoding write() sets, so characters round-trip. The buffer is read
	// after write() has already released it; this works because closing a ByteArrayOutputStream
	// has no effect on its contents.
	public static String writeToString(EventReport reports) throws JAXBException, IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			write(reports, out);
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			StreamUtil.closeOutputStream(out);
		}
	}

	// Encodes the string as UTF-8 bytes, then unmarshals it the same way read(InputStream) does.
	public static EventReport readFromString(String s) throws JAXBException, IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(s.getBytes("UTF-8"));
		try {
			return (EventReport) JAXBContext.newInstance(EventReport.class).createUnmarshaller().unmarshal(in);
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
	// Starts as an empty wrapper, so a fresh report marshals with empty actions and documents
	// elements and callers can add to the lists without a null check.
	@XmlElement(name="actions", required = true)
	public Actions actions = new Actions();  
	@XmlElement(name="documents", required = true)
	public Documents documents = new Documents();
	
	
	@XmlType(name = "actions")
	public static class Actions implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * A plain field that nothing here ties to action.size(). The code building the report must
		 * set it, or it is written as 0.
		 */
		@XmlAttribute(name="count", required=true)
		public int count;
		@XmlElement(name="action", required = true)
		public List<Action> action = new ArrayList<Action>();
	}

	@XmlType(name = "action", propOrder = { 
			"name",
			"actionEntry"})
	public static class Action implements Serializable {
		private static final long serialVersionUID = 1L;
		@XmlAttribute(name="name", required=true)
		public String name;
		@XmlElement(name="action-entry", required = true)
		public List<ActionEntry> actionEntry = new ArrayList<ActionEntry>();
	}

	// One logged occurrence of an action. Its id, date and session, node and user attributes are
	// all text, and any further detail goes into properties.
	@XmlType(name = "action-entry", propOrder = { 
			"date",
			"sessionId", 
			"nodeId",
			"userId",
			"userLogin",
			"properties"})
	public static class ActionEntry implements Serializable {
		private static final long serialVersionUID = 1L;
		// Key strings for Property.name in this entry's properties. The property list accepts any
		// name, so these constants are the spelling that writer and reader share.
		public static final String PROPERTY_DOCUMENT_ID = "documentId";
		public static final String PROPERTY_MEDIANUMBER = "medianumber";
		public static final String PROPERTY_IDENTIFIER = "identifier";
		public static final String PROPERTY_DOCUMENT_TITLE = "documentTitle";
		public static final String PROPERTY_COPY_COUNTER = "copyCounter";
		public static final String PROPERTY_VIEW_COUNTER = "viewCounter";
		public static final String PROPERTY_PRINT_COUNTER = "printCounter";
		
		public static final String PROPERTY_HOST_ADDRESS = "hostAddress";
		public static final String PROPERTY_USER_ID = "userId";
		public static final String PROPERTY_LOGIN_NAME = "loginName";
		public static final String PROPERTY_FULL_NAME = "fullName";
		public static final String PROPERTY_PRINT_FROM = "printFrom";
		public static final String PROPERTY_PRINT_TO = "printTo";
		@XmlAttribute(name="id", required=true)
		public String id;
		@XmlAttribute(name="date", required=true)
		public String date;
		@XmlAttribute(name="session-id", required=false)
		public String sessionId;
		@XmlAttribute(name="node-id", required=false)
		public String nodeId;
		@XmlAttribute(name="user-id", required=false)
		public String userId;
		@XmlAttribute(name="user-login", required=false)
		public String userLogin;
		@XmlElement(name = "properties", required = true)
		public Properties properties = new Properties();
	}
	
	@XmlType(name = "documents")
	public static class Documents  implements Serializable  {
		private static final long serialVersionUID = 1L;
		@XmlAttribute(name="count", required=true)	public int count;
		@XmlElement(name="document", required = true) public List<Document> document = new ArrayList<Document>();
	}

	@XmlType(name = "document", propOrder = { 
			"id",
			"medianumber", 
			"identifier",
			"title",
			"events" })
	public static class Document implements Serializable {
		private static final long serialVersionUID = 1L;
		// Same strings as the matching ActionEntry constants, so a property keyed through either
		// class compares equal.
		public static final String PROPERTY_DOCUMENT_ID = "documentId";
		public static final String PROPERTY_COPY_COUNTER = "copyCounter";
		public static final String PROPERTY_VIEW_COUNTER = "viewCounter";
		public static final String PROPERTY_PRINT_COUNTER = "printCounter";
		@XmlAttribute(name = "id", required = true)
		public String id;
		@XmlAttribute(name="medianumber", required=true)	public String medianumber;
		@XmlAttribute(name="identifier", required=false)	public String identifier;
		@XmlAttribute(name="title", required=false)	public String title;
		@XmlElement(name = "events", required = true) public Events events = new Events();
	}

	@XmlType(name = "events")
	public static class Events implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Like the other count fields, this is kept apart from event.size() and stays 0 unless it
		 * is set.
		 */
		@XmlAttribute(name="count", required=true)	public int count;
		@XmlElement(name="event", required = true) public List<Event> event = new ArrayList<Event>();
	}

	@XmlType(name = "event", propOrder = { 
			"date",
			"action", 
			"sessionId", 
			"nodeId",
			"userId",
			"userLogin",
			"properties" })
	public static class Event implements Serializable {
		private static final long serialVersionUID = 1L;
		@XmlAttribute(name="date", required=true) public String date;
		@XmlAttribute(name="action", required=true) public String action;
		@XmlAttribute(name="session-id", required=false) public String sessionId;
		@XmlAttribute(name="node-id", required=false) public String nodeId;
		@XmlAttribute(name="user-id", required=false) public String userId;
		@XmlAttribute(name="user-login", required=false)  public String userLogin;
		@XmlElement(name = "properties", required = true) public Properties properties = new Properties();
	}

	
	
	@XmlType(name = "properties")
	public static class Properties implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * The XML element name comes from this annotation, so the Java field name propertys does
		 * not appear in the output.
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
		
		// JAXB needs a no-argument constructor to create instances while reading. Declaring the
		// two-argument one below removes the implicit default, so this one must stay.
		public Property(){
			
		}
		
		public Property(String name, String value){
			this.name = name;
			this.value = value;
		}
	}
}
