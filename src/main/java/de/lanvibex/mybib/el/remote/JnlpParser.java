/*
 * Declares JAXB-mapped classes for a JNLP launch descriptor and builds a JAXBContext for them. The
 * context is created from JnlpDescriptor, bound to the jnlp root element, and JAXB also takes in
 * every class reachable through its fields, so the nested types need no separate registration.
 * Attributes map to plain public fields and child elements to the nested classes. Repeated
 * elements such as jar, property, argument and param land in arrays.
 */
package de.lanvibex.mybib.el.remote;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JnlpParser
{
    private static final Log LOG;

    private JAXBContext jaxbContext;

    static
    {
        LOG = LogFactory.getLog(JnlpParser.class);
    }

    /**
     * JAXBContext.newInstance can throw JAXBException, hence the throws clause; reusing one parser
     * avoids rebuilding the context.
     */
    public JnlpParser() throws Exception
    {
        this.jaxbContext = JAXBContext.newInstance(new Class[] { JnlpDescriptor.class });
    }

    /**
     * Root of the mapping; each child element field stays null when that element is absent from
     * the file, so a descriptor may have either application or applet set.
     */
    @XmlRootElement(name = "jnlp")
    @XmlType(name = "jnlp")
    public static class JnlpDescriptor
    {
        @XmlAttribute(name = "spec", required = true)
        public String spec;
        @XmlAttribute(name = "codebase", required = true)
        public String codebase;
        @XmlAttribute(name = "href", required = true)
        public String href;
        @XmlElement(name = "information")
        public JnlpInformation information;
        @XmlElement(name = "update")
        public JnlpUpdate update;
        @XmlElement(name = "security")
        public JnlpSecurity security;
        @XmlElement(name = "resources")
        public JnlpResources resources;
        @XmlElement(name = "application-desc")
        public JnlpApplication application;
        @XmlElement(name = "applet-desc")
        public JnlpApplet applet;
    }

    /**
     * Text children map to Strings; the single icon field holds the icon element's href and kind
     * attributes.
     */
    @XmlType(name = "information")
    public static class JnlpInformation
    {
        @XmlElement(name = "title")
        public String title;
        @XmlElement(name = "homepage")
        public String homepage;
        @XmlElement(name = "vendor")
        public String vendor;
        @XmlElement(name = "description")
        public String description;
        @XmlElement(name = "icon")
        public JnlpIcon icon;
        /**
         * Mapped as a String: an empty offline-allowed element reads as "", an absent one as null,
         * so presence is tested with a null check.
         */
        @XmlElement(name = "offline-allowed")
        public String offline;

        @XmlType(name = "icon")
        public static class JnlpIcon
        {
            @XmlAttribute(name = "href")
            public String href;
            @XmlAttribute(name = "kind")
            public String kind;
        }
    }

    @XmlType(name = "security")
    public static class JnlpSecurity
    {
        /**
         * Same presence rule as offline-allowed: an empty all-permissions element gives "", its
         * absence null.
         */
        @XmlElement(name = "all-permissions")
        public String allPermissions;
    }

    @XmlType(name = "resources")
    public static class JnlpResources
    {
        @XmlElement(name = "j2se")
        public JnlpJ2se j2se;
        @XmlElement(name = "extension")
        public JnlpExtension extension;
        /**
         * Every jar element inside resources is collected here in document order; property works
         * the same way.
         */
        @XmlElement(name = "jar")
        public JnlpJar[] jar;
        @XmlElement(name = "property")
        public JnlpProperty[] property;

        /**
         * Has no mapped fields, so each property element only yields an empty instance and just
         * the count survives; JnlpJar, JnlpExtension and JnlpJ2se behave the same way.
         */
        public static class JnlpProperty
        {
        }

        public static class JnlpJar
        {
        }

        public static class JnlpExtension
        {

        }

        public static class JnlpJ2se
        {

        }
    }

    @XmlType(name = "application-desc")
    public static class JnlpApplication
    {
        @XmlAttribute(name = "main-class", required = true)
        public String mainClass;
        /**
         * Each argument element's text becomes one entry, in the order written.
         */
        @XmlElement(name = "argument")
        public String[] arguments;
    }

    @XmlType(name = "applet-desc")
    public static class JnlpApplet
    {
        @XmlAttribute(name = "main-class", required = true)
        public String mainClass;
        @XmlAttribute(name = "name")
        public String name;
        /**
         * Primitive int, so a missing width or height attribute leaves 0 rather than null.
         */
        @XmlAttribute(name = "width")
        public int width;
        @XmlAttribute(name = "height")
        public int height;
        /**
         * JnlpAppletParam has no mapped fields, so only the number of param elements is kept.
         */
        @XmlElement(name = "param")
        public JnlpAppletParam[] parameters;

        public static class JnlpAppletParam
        {

        }
    }

    @XmlType(name = "update")
    public static class JnlpUpdate
    {
        /**
         * The check attribute is marked required, while policy is optional and stays null when
         * absent.
         */
        @XmlAttribute(name = "check", required = true)
        public String check;
        @XmlAttribute(name = "policy")
        public String policy;
    }
}
