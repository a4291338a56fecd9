/*
 * Holds a snapshot report of an installation as a JAXB-bound object tree and converts it to and
 * from XML. The root carries installation, host, release, generated and date attributes, plus one
 * section each for documents, workstations, users, user groups and roles. Each section is a count
 * attribute plus a list of entries, and each entry has fixed attributes and a Properties2 list of
 * name/value pairs keyed by the PROPERTY_ constants on the entry classes. Documents also carry
 * per-principal permission lists whose permissions hold constraints. The static read and write
 * methods create a fresh JAXBContext per call, and every constructor fills in its lists and child
 * objects, so a report can be built with add calls alone, as main does.
 */
package de.lanvibex.mybib.el.report2;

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
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement(name = "data-report")
@XmlType(name = "data-report", propOrder =
{
        "installation",
        "host",
        "date",
        "generated",
        "documents",
        "workstations", 
        "users", 
        "userGroups",
        "roles",
        
 })
public class DataReport implements Serializable
{
    private static final long serialVersionUID = 1L;

    // Root attributes are plain strings; nothing here formats or checks generated or date, so
    // callers choose their text form.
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

    @XmlElement(name = "documents", required = true)
    public Documents documents;

    @XmlElement(name = "workstations", required = true)
    public Workstations workstations;
    
    @XmlElement(name = "users", required = true)
    public Users users;

    @XmlElement(name = "usergroups", required = true)
    public UserGroups userGroups;

    @XmlElement(name = "roles", required = true)
    public Roles roles;

    
    // Every section starts as an empty object rather than null, so each section element is written
    // even when the report has no entries of that kind.
    public DataReport()
    {
        super();
        documents = new Documents();
        workstations = new Workstations();
        users = new Users();
        userGroups = new UserGroups();
        roles = new Roles();
    }

    public static DataReport read(File inputFile) throws JAXBException, IOException
    {
        // Kept outside the try so finally can pass it on; it is still null if opening the file
        // throws.
        FileInputStream fis = null;

        try
        {
            fis = new FileInputStream(inputFile);
            // The stream overload leaves streams open, so this method closes the one it opened
            // itself.
            return read(fis);
        }
        finally
        {
            StreamUtil.closeInputStream(fis);
        }
    }

    // Reads from a caller-owned stream without closing it.
    public static DataReport read(InputStream inputStream) throws JAXBException, IOException
    {
        JAXBContext context = JAXBContext.newInstance(DataReport.class);
        Unmarshaller u = context.createUnmarshaller();
        return (DataReport) u.unmarshal(inputStream);
    }

    public static void write(DataReport report, OutputStream outputStream) throws JAXBException, IOException
    {
        try
        {
            JAXBContext context = JAXBContext.newInstance(DataReport.class);
            Marshaller m = context.createMarshaller();
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
            m.marshal(report, outputStream);
        }
        finally
        {
            // Passes the caller's stream to StreamUtil whether or not marshalling succeeded, so
            // write suits one-shot output only.
            StreamUtil.closeOutputStream(outputStream);
        }
    }

    public static String writeToString(DataReport report) throws JAXBException, IOException
    {
        ByteArrayOutputStream boas = new ByteArrayOutputStream();

        try
        {
            write(report, boas);
            // Decoded with the same UTF-8 that write declares as JAXB_ENCODING.
            return new String(boas.toByteArray(), StandardCharsets.UTF_8);
        }
        finally
        {
            StreamUtil.closeOutputStream(boas);
        }
    }

    public static DataReport readFromString(String report) throws JAXBException, IOException
    {
        // Encoded as UTF-8 so that a string produced by writeToString parses back unchanged.
        ByteArrayInputStream bais = new ByteArrayInputStream(report.getBytes(StandardCharsets.UTF_8));

        try
        {
            JAXBContext context = JAXBContext.newInstance(DataReport.class);
            Unmarshaller u = context.createUnmarshaller();
            return (DataReport) u.unmarshal(bais);
        }
        finally
        {
            StreamUtil.closeInputStream(bais);
        }
    }
    
    // --------------------------------------------------------------------------------------------
    // --- Static Sections
    // --------------------------------------------------------------------------------------------

    @XmlType(name = "documents", propOrder =
    {
            "count",
            "overallPageCount",
            "overallImageSize",
            "document"
    })
    public static class Documents implements Serializable
    {
        private static final long serialVersionUID = 1L;

        // The count and the two overall totals are set by whoever fills the report, and none of
        // them is derived from the document list. In main, the one added document is therefore
        // written with count 0.
        @XmlAttribute(name = "count", required = true)
        public int count;

        // Held as long, which keeps a total such as 3,000,000 images of 1,000 bytes each
        // (3,000,000,000) in range, where an int would overflow past 2,147,483,647.
        @XmlAttribute(name = "overall_imagesize", required = true)
        public long overallImageSize;
        
        @XmlAttribute(name = "overall_pagecount", required = true)
        public long overallPageCount;

        // Writes one document element per entry, directly inside documents with no extra wrapper
        // element.
        @XmlElement(name = "document", required = true)
        public List<Document2> document;

        public Documents()
        {
            this.document = new ArrayList<Document2>();
        }
    }

    @XmlType(name = "document", propOrder =
    {
            "id",
            "medianumber",
            "identifier",
            "title",
            "properties",
            "permissions"
    })
    public static class Document2 implements Serializable
    {
        private static final long serialVersionUID = 1L;
        
        // Names used for Property entries in a document's properties, so code that writes the
        // report and code that reads it agree on keys; the values themselves are always strings.
        public static final String PROPERTY_DOCUMENT_TYPE       = "documenttype";
        public static final String PROPERTY_OWNER               = "owner";
        public static final String PROPERTY_PAGE_TEXT           = "pagetext";
        public static final String PROPERTY_CHAPTERS            = "chapters";
        public static final String PROPERTY_PAGES               = "pages";
        public static final String PROPERTY_COPY_COUNT          = "copy_count";
        public static final String PROPERTY_VIEW_COUNT          = "view_count";
        public static final String PROPERTY_PRINT_COUNT         = "print_count";
        public static final String PROPERTY_IMAGES_SIZE         = "images_size";
        public static final String PROPERTY_CHECKED_IN          = "checked_in";
        public static final String PROPERTY_EXTRADATA_PREFIX    = "extradata:";
        public static final String PROPERTY_EXTRADATA_COPYRIGHT = PROPERTY_EXTRADATA_PREFIX + "copyright";

        @XmlAttribute(name = "id", required = true)
        public String id;

        // id and medianumber are required attributes; the descriptive attributes after them are
        // optional, and JAXB leaves them out of the XML while they are null.
        @XmlAttribute(name = "medianumber", required = true)
        public String medianumber;
        
        @XmlAttribute(name = "identifier", required = false)
        public String identifier;
        
        @XmlAttribute(name = "title", required = false)
        public String title;
        
        @XmlAttribute(name = "barcode", required = false)
        public String barcode;
        
        @XmlAttribute(name = "editioninfo", required = false)
        public String editioninfo;
        
        @XmlAttribute(name = "mediatype", required = false)
        public String mediatype;
        
        @XmlAttribute(name = "year", required = false)
        public String year;
        
        @XmlAttribute(name = "publisher", required = false)
        public String publisher;

        @XmlElement(name = "properties", required = true)
        public Properties2 properties;

        // Holds one permissions element per principal, each listing that principal's permission
        // entries.
        @XmlElement(name = "permissions", required = true)
        public List<Permissions> permissions;

        // Fills in properties and permissions so a document can be populated with add calls, as
        // main does with a test property.
        public Document2()
        {
            super();
            properties = new Properties2();
            permissions = new ArrayList<Permissions>();
        }
    }

    @XmlType(name = "workstations")
    public static class Workstations implements Serializable
    {
        private static final long serialVersionUID = 1L;

        /**
         * As with documents, this count is stored, not computed from the workstation list.
         */
        @XmlAttribute(name = "count", required = true)
        public int count;

        @XmlElement(name = "workstation", required = true)
        public List<Workstation> workstation;

        public Workstations()
        {
            this.workstation = new ArrayList<Workstation>();
        }
    }

    @XmlType(name = "workstation", propOrder =
    {
            "id",
            "name",
            "properties"
    })
    public static class Workstation implements Serializable
    {
        private static final long serialVersionUID = 1L;
        
        // Property keys for workstation entries, used as Property names inside properties.
        public static final String PROPERTY_FIRST_SEEN = "first_seen";
        public static final String PROPERTY_REGISTRATION = "registration";
        
        
        @XmlAttribute(name = "id", required = true)
        public String id;

        @XmlAttribute(name = "name", required = true)
        public String name;

        @XmlElement(name = "properties", required = true)
        public Properties2 properties;

        public Workstation()
        {
            super();
            properties = new Properties2();
        }
    }

    @XmlType(name = "users")
    public static class Users implements Serializable
    {
        private static final long serialVersionUID = 1L;

        @XmlAttribute(name = "count", required = true)
        public int count;

        @XmlElement(name = "user", required = true)
        public List<User> user;

        public Users()
        {
            this.user = new ArrayList<User>();
        }
    }

    @XmlType(name = "user", propOrder =
    {
            "id",
            "login",
            "properties"
    })
    public static class User implements Serializable
    {
        private static final long serialVersionUID = 1L;
        
        
        // Property keys for user entries; for example, new Property(User.PROPERTY_FULLNAME, value)
        // adds a property named "fullname".
        public static final String PROPERTY_FULLNAME = "fullname";
        public static final String PROPERTY_CREATED = "created";
        public static final String PROPERTY_REGISTRATION = "registration";
        
        @XmlAttribute(name = "id", required = true)
        public String id;

        @XmlAttribute(name = "login", required = true)
        public String login;

        @XmlElement(name = "properties", required = true)
        public Properties2 properties;

        public User()
        {
            super();
            properties = new Properties2();
        }
    }

    @XmlType(name = "usergroups")
    public static class UserGroups implements Serializable
    {
        private static final long serialVersionUID = 1L;

        /**
         * Kept apart from the list size, like the other section counts.
         */
        @XmlAttribute(name = "count", required = true)
        public int count;

        @XmlElement(name = "usergroups", required = true)
        public List<UserGroup> userGroup;

        public UserGroups()
        {
            this.userGroup = new ArrayList<DataReport.UserGroup>();
        }
    }

    @XmlType(name = "usergroup", propOrder =
    {
            "id",
            "name",
            "properties",
            "users"
    })
    public static class UserGroup implements Serializable
    {
        private static final long serialVersionUID = 1L;

        // Property key under which a group's description is stored.
        public static final String PROPERTY_DESCRIPTION = "description";
        
        @XmlAttribute(name = "id", required = true)
        public String id;

        @XmlAttribute(name = "name", required = true)
        public String name;

        @XmlElement(name = "properties", required = true)
        public Properties2 properties;

        // The wrapper groups the members: the list is written as a users element holding one user
        // element per UserInfo, each with id and login attributes.
        @XmlElementWrapper(name = "users")
        @XmlElement(name = "user", required = true)
        public List<UserInfo> users;

        public UserGroup()
        {
            super();
            properties = new Properties2();
            users = new ArrayList<UserInfo>();
        }
    }

    @XmlType(name = "roles")
    public static class Roles implements Serializable
    {
        private static final long serialVersionUID = 1L;

        @XmlAttribute(name = "count", required = true)
        public int count;

        @XmlElement(name = "roles", required = true)
        public List<Role> role;

        public Roles()
        {
            this.role = new ArrayList<Role>();
        }
    }

    @XmlType(name = "role", propOrder =
    {
            "id",
            "name",
            "properties",
            "users"
    })
    public static class Role implements Serializable
    {
        private static final long serialVersionUID = 1L;
        
        // Property keys for role entries, stored as Property names in properties.
        public static final String PROPERTY_DESCRIPTION = "description";
        public static final String PROPERTY_CREATED = "created";
        
        @XmlAttribute(name = "id", required = true)
        public String id;

        @XmlAttribute(name = "name", required = true)
        public String name;

        @XmlElement(name = "properties", required = true)
        public Properties2 properties;

        // Members are written inside a users wrapper, one user element per UserInfo, in the same
        // shape as UserGroup uses.
        @XmlElementWrapper(name = "users")
        @XmlElement(name = "user", required = true)
        public List<UserInfo> users;

        public Role()
        {
            super();
            properties = new Properties2();
            users = new ArrayList<UserInfo>();
        }
    }

    // A minimal reference to a user, carrying only id and login, used for the members of groups
    // and roles.
    @XmlType(name = "userInfo")
    public static class UserInfo implements Serializable
    {
        private static final long serialVersionUID = 1L;

        @XmlAttribute(name = "id", required = true)
        public String id;

        @XmlAttribute(name = "login", required = true)
        public String login;
    }

    // Groups the permissions granted to one principal, who is identified by the principalId and
    // login attributes; the permission list follows as child permission elements.
    @XmlType(name = "permissions", propOrder =
    {
            "principalId",
            "login",
            "permissions"
    })
    public static class Permissions implements Serializable
    {
        private static final long serialVersionUID = 1L;

        @XmlElement(name = "permission", required = true)
        public List<Permission> permissions;

        @XmlAttribute(name = "principalId", required = true)
        public String principalId;

        @XmlAttribute(name = "login", required = true)
        public String login;

        public Permissions()
        {
            super();
            permissions = new ArrayList<Permission>();
        }
    }

    @XmlType(name = "permission", propOrder =
    {
            "name",
            "type",
            "action",
            "properties",
            "constraints"
    })
    public static class Permission implements Serializable
    {
        private static final long serialVersionUID = 1L;

        @XmlAttribute(name = "name", required = true)
        public String name;

        @XmlAttribute(name = "type", required = true)
        public String type;

        @XmlAttribute(name = "action", required = true)
        public String action;

        @XmlElement(name = "properties", required = true)
        public Properties2 properties;

        @XmlElement(name = "constraints", required = true)
        public Constraints constraints;

        // Gives properties and constraints empty objects, so a permission can be filled with add
        // calls and its constraints element is written even when it has no entries.
        public Permission()
        {
            super();
            properties = new Properties2();
            constraints = new Constraints();
        }

        // Chains to this() first, so the three-argument form also gets non-null properties and
        // constraints before the attributes are set.
        public Permission(String name, String type, String action)
        {
            this();
            this.name = name;
            this.type = type;
            this.action = action;
        }
    }

    @XmlType(name = "constraints")
    public static class Constraints implements Serializable
    {
        private static final long serialVersionUID = 1L;

        /**
         * A stored count, not derived from the constraints list.
         */
        @XmlAttribute(name = "count", required = true)
        public int count;

        @XmlElement(name = "constraint", required = true)
        public List<Constraint> constraints;

        public Constraints()
        {
            this.constraints = new ArrayList<DataReport.Constraint>();
        }
    }

    @XmlType(name = "constraint")
    public static class Constraint implements Serializable
    {
        private static final long serialVersionUID = 1L;

        @XmlAttribute(name = "name", required = true)
        public String name;

        @XmlAttribute(name = "type", required = true)
        public String type;

        @XmlAttribute(name = "action", required = true)
        public String action;
        
        /**
         * The value becomes the text content of the constraint element, while name, type and
         * action are written as attributes of that same element.
         */
        @XmlValue
        public String value;

    }

    // A shared name/value list used by documents, workstations, users, groups, roles and
    // permissions; each entry becomes one property element inside properties.
    @XmlType(name = "properties")
    public static class Properties2 implements Serializable
    {
        private static final long serialVersionUID = 1L;

        /**
         * Names are not checked for duplicates, and entries are written in list order.
         */
        @XmlElement(name = "property", required = true)
        public List<DataReport.Property> propertys;

        public Properties2()
        {
            super();
            propertys  = new ArrayList<DataReport.Property>();
        }
    }

    @XmlType(name = "property", propOrder =
    {
            "name",
            "value"
    })
    public static class Property implements Serializable
    {
        private static final long serialVersionUID = 1L;

        @XmlAttribute(name = "name", required = true)
        public String name;

        // The value is an attribute, not text, so each property is an empty element carrying both
        // name and value, for example name test and value value in main.
        @XmlAttribute(name = "value", required = true)
        public String value;

        public Property()
        {
            super();
        }

        public Property(String name, String value)
        {
            this();
            this.name = name;
            this.value = value;
        }
    }
    

    // Builds a sample report with one document, one workstation and one user, each with a
    // test/value property, and prints its XML. The section counts stay 0, and the user group and
    // role sections are written empty.
    public static void main(String[] args) throws Exception
    {
        DataReport p = new DataReport();
        Document2 d = new Document2();
        d.properties.propertys.add(new Property("test", "value"));
        p.documents.document.add(d);
        
        Workstation w = new Workstation();
        w.properties.propertys.add(new Property("test", "value"));
        p.workstations.workstation.add(w);
        
        User u = new User();
        u.properties.propertys.add(new Property("test", "value"));
        p.users.user.add(u);
        
        System.out.println(writeToString(p));
    }
}
