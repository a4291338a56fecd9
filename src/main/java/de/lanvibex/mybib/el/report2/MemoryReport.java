/*
 * Maps a report of directories to and from XML with JAXB: installation, host and date metadata
 * plus a list of directories, each with a name, a size string and an optional description. It
 * offers the same static read and write helpers as the other report types. Each helper creates its
 * own JAXBContext, and write emits indented UTF-8.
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

@XmlRootElement(name = "memory-report")
@XmlType(name = "memory-report", propOrder = { 
		"installation", 
		"host", 
		"date", 
		"generated", 
		"directories"})
public class MemoryReport implements Serializable {
	private static final long serialVersionUID = 1L;

	public static MemoryReport read(File file) throws JAXBException, IOException {
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			return read(in);
		} finally {
			StreamUtil.closeInputStream(in);
		}
	}

	// The caller keeps ownership of the stream; only read(File) releases a stream, the one it
	// opens itself.
	public static MemoryReport read(InputStream in) throws JAXBException, IOException {
		return (MemoryReport) JAXBContext.newInstance(MemoryReport.class).createUnmarshaller().unmarshal(in);
	}

	// Hands out to StreamUtil.closeOutputStream in finally, so the caller is finished with the
	// stream after this call whether marshalling succeeded or not.
	public static void write(MemoryReport reports, OutputStream out) throws JAXBException, IOException {
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(MemoryReport.class);
			Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
			jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			jaxbMarshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			jaxbMarshaller.marshal(reports, out);
		} finally {
			StreamUtil.closeOutputStream(out);
		}
	}

	public static String writeToString(MemoryReport reports) throws JAXBException, IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			write(reports, out);
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			StreamUtil.closeOutputStream(out);
		}
	}

	public static MemoryReport readFromString(String s) throws JAXBException, IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(s.getBytes("UTF-8"));
		try {
			return (MemoryReport) JAXBContext.newInstance(MemoryReport.class).createUnmarshaller().unmarshal(in);
		} finally {
			StreamUtil.closeInputStream(in);
		}
	}

	// Prints a sample. The report with one blank Directory marshals to a memory-report root with
	// its null attributes left out, holding a directories element with one attribute-less
	// directory element.
	public static void main(final String[] args) throws Exception {
		MemoryReport report = new MemoryReport();
		Directory d = new Directory();
		report.directories.directory.add(d);
		System.out.println(writeToString(report));
	}

	@XmlAttribute(name = "installation", required = true)
	public String installation;
	@XmlAttribute(name = "host", required = true)
	public String host;
	@XmlAttribute(name = "release", required = true)
	public String release;
	@XmlAttribute(name = "generated", required = true)
	public String generated;
	@XmlAttribute(name = "date", required = true)
	public String date;
	// Preset to an empty Directories, so main and other producers can add to directories.directory
	// without a null check.
	@XmlElement(name="directories", required = true)
	public Directories directories = new Directories();
	
	@XmlType(name="directories", propOrder="directory")
	public static class Directories implements Serializable {
		private static final long serialVersionUID = 1L;
		@XmlElement(name = "directory", required = true)
		public List<Directory> directory = new ArrayList<Directory>();
	}

	@XmlType(name="directory", propOrder = {"name", "size", "description" })
	public static class Directory implements Serializable {
		private static final long serialVersionUID = 1L;
		@XmlAttribute(name = "name", required = true)  public String name;
		// Size is kept as text, so this class imposes no unit or numeric format; the producer
		// chooses the string.
		@XmlAttribute(name = "size", required = true)  public String size;
		@XmlAttribute(name = "description", required = false) public String description;
	}

}
