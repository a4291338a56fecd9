/*
 * Groups JAXB-mapped classes for a launcher-config XML document, which holds top-level name/value
 * properties and a list of launchers. Each launcher has a name and a file plus its own properties
 * and arguments. NameValue serves all four lists.
 */
package de.lanvibex.mybib.el.remote;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LauncherConfigs
{
    private static final Log LOG;

    static
    {
        LOG = LogFactory.getLog(LauncherConfigs.class);
    }

    @XmlRootElement(name = "launcher-config")
    @XmlType(name = "launcher-config")
    public static class LauncherConfig
    {
        /**
         * Arrays start empty rather than null, so when the XML omits these elements JAXB leaves
         * the initial value and callers can loop without null checks.
         */
        @XmlElement(name = "property")
        public NameValue[] property = new NameValue[0];
        @XmlElement(name = "launcher")
        public Launcher[] launcher = new Launcher[0];
    }

    @XmlType(name = "launcher")
    public static class Launcher
    {
        /**
         * Strings default to "", so an attribute missing from the file reads as empty instead of
         * null.
         */
        @XmlAttribute(name = "name", required = true)
        public String name = "";
        @XmlAttribute(name = "file", required = true)
        public String file = "";
        @XmlElement(name = "property")
        public NameValue[] property = new NameValue[0];
        @XmlElement(name = "argument")
        public NameValue[] argument = new NameValue[0];
    }

    /**
     * Used both for property and argument elements, at top level and inside each launcher.
     */
    public static class NameValue
    {
        @XmlAttribute(name = "name", required = true)
        public String name = "";
        @XmlAttribute(name = "value", required = true)
        public String value = "";
    }

}
