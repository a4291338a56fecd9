/*
 * Small stand-in of the MyBib eL server, which can't be had: the application properties it sends.
 * Read from the one file application.properties of the data folder:
 *   key=value              a String
 *   key=@file:<name>       the text of a file of the data folder (XML configurations, forms)
 *   key=@image:<name>      the bytes of an image file of the data folder (type image/png)
 *   key[<lang>]=text       one language of a LocalizedStrings value
 * el.viewer.license.check is never sent as false: the licence agreement stays in force.
 */
package de.lanvibex.mybib.standin;

import de.lanvibex.mybib.el.transfer.PropertyValue;
import de.lanvibex.mybib.util.LocalizedStrings;
import de.lanvibex.mybib.util.Settings.Editable;
import de.lanvibex.mybib.util.Settings.Source;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

public class ApplicationProperties
{
  static final String LICENSE_CHECK = "el.viewer.license.check";

  private final Library library;

  public ApplicationProperties(Library library)
  {
    this.library = library;
  }

  private Properties read() throws IOException
  {
    return Library.readProperties(new File(library.getFolder(), "application.properties"));
  }

  public boolean getBoolean(String key, boolean def)
  {
    try
    {
      String value = read().getProperty(key);
      return value == null || value.trim().isEmpty() ? def : Boolean.parseBoolean(value.trim());
    }
    catch (IOException e)
    {
      return def;
    }
  }

  /** All properties, read anew on every call (the file may be edited while the server runs). */
  public Map<String, PropertyValue> getValues() throws IOException
  {
    Properties properties = read();
    Map<String, PropertyValue> values = new Hashtable<String, PropertyValue>();
    Map<String, Map<String, String>> localized = new HashMap<String, Map<String, String>>();
    for (String key : properties.stringPropertyNames())
    {
      String value = properties.getProperty(key).trim();
      int bracket = key.indexOf('[');
      if (bracket > 0 && key.endsWith("]"))
      {
        String name = key.substring(0, bracket);
        if (!localized.containsKey(name))
        {
          localized.put(name, new HashMap<String, String>());
        }
        localized.get(name).put(key.substring(bracket + 1, key.length() - 1), value);
      }
      else if (LICENSE_CHECK.equals(key) && !Boolean.parseBoolean(value))
      {
        System.out.println("[stand-in] " + LICENSE_CHECK + "=" + value + " is not sent: the licence agreement stays in force");
      }
      else if (value.startsWith("@file:"))
      {
        values.put(key, value(key, library.readText(value.substring("@file:".length()).trim()), String.class.getName()));
      }
      else if (value.startsWith("@image:"))
      {
        byte[] bytes = Files.readAllBytes(new File(library.getFolder(), value.substring("@image:".length()).trim()).toPath());
        values.put(key, value(key, bytes, "image/png"));
      }
      else
      {
        values.put(key, value(key, value, String.class.getName()));
      }
    }
    for (Map.Entry<String, Map<String, String>> entry : localized.entrySet())
    {
      values.put(entry.getKey(), value(entry.getKey(), new LocalizedStrings(entry.getValue()), LocalizedStrings.class.getName()));
    }
    return values;
  }

  private static PropertyValue value(String name, Object value, String type)
  {
    return new PropertyValue(name, value, type, Source.APPLICATION, Editable.FALSE);
  }
}
