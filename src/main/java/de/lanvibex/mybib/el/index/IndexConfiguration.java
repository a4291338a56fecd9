/*
 * Maps an index configuration XML document to and from plain Java objects through JAXB. The
 * document has an index-configuration root that holds index elements, and each index holds field
 * elements. The static read and readFromString methods unmarshal from a file, a stream or a
 * string. The write and writeToString methods marshal to indented UTF-8 XML. Every call builds its
 * own JAXBContext, so the calls share no state. An IndexConfiguration owns a list of
 * IndexDefinition entries, and each entry names an index and lists its IndexField settings.
 */
package de.lanvibex.mybib.el.index;

import de.lanvibex.mybib.el.storage.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "index-configuration")
@XmlType(name = "index-configuration")
public class IndexConfiguration implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Holds one IndexDefinition per index element; the constructor sets it to an empty list so
     * definitions can be added at once.
     */
    @XmlElement(name = "index", required = true)
    public List<IndexDefinition> configs;

    public static IndexConfiguration read(File inputFile) throws JAXBException, IOException
    {
        // Declared outside the try so the finally block can reach it; if the FileInputStream
        // constructor throws, fis is still null when it is handed to closeInputStream.
        FileInputStream fis = null;

        try
        {
            fis = new FileInputStream(inputFile);
            // Delegates parsing to the stream overload, which does not close its stream; this
            // method owns the stream it opened and closes it in finally.
            return read(fis);
        }
        finally
        {
            StreamUtil.closeInputStream(fis);
        }
    }

    public static IndexConfiguration read(InputStream inputStream) throws JAXBException, IOException
    {
        // The caller keeps ownership of inputStream: it is read here but not closed.
        JAXBContext context = JAXBContext.newInstance(IndexConfiguration.class);
        Unmarshaller u = context.createUnmarshaller();
        return (IndexConfiguration) u.unmarshal(inputStream);
    }

    public static void write(IndexConfiguration configuration, OutputStream outputStream) throws JAXBException, IOException
    {
        try
        {
            JAXBContext context = JAXBContext.newInstance(IndexConfiguration.class);
            Marshaller m = context.createMarshaller();
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
            m.marshal(configuration, outputStream);
        }
        finally
        {
            // Hands the caller's stream to closeOutputStream even when marshalling fails, so the
            // stream is not meant to be written to after this returns.
            StreamUtil.closeOutputStream(outputStream);
        }
    }

    public static String writeToString(IndexConfiguration configuration) throws JAXBException, IOException
    {
        ByteArrayOutputStream boas = new ByteArrayOutputStream();

        try
        {
            write(configuration, boas);
            // Decoded as UTF-8 to match the JAXB_ENCODING that write sets, so non-ASCII names
            // survive the round trip.
            return new String(boas.toByteArray(), StandardCharsets.UTF_8);
        }
        finally
        {
            StreamUtil.closeOutputStream(boas);
        }
    }

    public static IndexConfiguration readFromString(String configuration) throws JAXBException, IOException
    {
        // Encodes the string as UTF-8 bytes, the same encoding writeToString decodes with, so
        // readFromString(writeToString(c)) reads back the same text.
        ByteArrayInputStream bais = new ByteArrayInputStream(configuration.getBytes(StandardCharsets.UTF_8));

        try
        {
            JAXBContext context = JAXBContext.newInstance(IndexConfiguration.class);
            Unmarshaller u = context.createUnmarshaller();
            return (IndexConfiguration) u.unmarshal(bais);
        }
        finally
        {
            StreamUtil.closeInputStream(bais);
        }
    }

    public IndexConfiguration()
    {
        super();
        configs = new ArrayList<IndexDefinition>();
    }

    @XmlType(name = "index")
    public static class IndexDefinition implements Serializable
    {
        private static final long serialVersionUID = 1L;

        @XmlAttribute(name = "name", required = true)
        public String name = "";

        @XmlElement(name = "field", required = true)
        public List<IndexField> fields;

        public IndexDefinition()
        {
            super();
            fields = new ArrayList<IndexField>();

        }
    }

    @XmlType(name = "field")
    public static class IndexField implements Serializable
    {
        private static final long serialVersionUID = 1L;

        @XmlAttribute(name = "name", required = true)
        public String name = "";

        /**
         * These defaults also apply when unmarshalling, because JAXB builds the object with the
         * no-arg constructor and sets only the attributes present in the XML. For example, a field
         * element with just name and index gets store true, boost 1.0 and sortBy false.
         */
        @XmlAttribute(name = "index", required = true)
        public String index = "no";

        @XmlAttribute(name = "store", required = false)
        public boolean store = true;

        @XmlAttribute(name = "boost", required = false)
        public float boost = 1.0f;

        @XmlAttribute(name = "sortBy", required = false)
        public boolean sortBy = false;

        public IndexField()
        {
            super();
        }

        /**
         * Arguments come in the order name, index, store, sortBy, boost, which is not the field
         * order: new IndexField("title", "yes", true, false, 2.0f) sets sortBy to false and boost
         * to 2.0.
         */
        public IndexField(String name, String index, boolean store, boolean sortBy, float boost)
        {
            super();
            this.name = name;
            this.index = index;
            this.store = store;
            this.sortBy = sortBy;
            this.boost = boost;
        }
    }

}
