/*
 * Keeps one process-wide plugin registry. register maps a name to a class name, and select with
 * that name loads, instantiates and indexes the class, or removes it again when the name has a
 * leading "-". A loaded module is found by its own class and by each interface it directly
 * declares, and the first module to claim an interface keeps it. startup and shutdown both clear
 * all four maps, so registrations and selections do not survive a restart.
 */
package de.lanvibex.mybib.plugin;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServiceLocator implements PluginService
{
  private static final Log LOG = LogFactory.getLog(ServiceLocator.class);

  private static final PluginService INSTANCE = new ServiceLocator();

  private Map<String,String> pluginNames = new Hashtable<String, String>();

  private Collection<Class<?>> loadedClasses = new HashSet<Class<?>>();

  private Map<Class<?>,Module> pluginsByClass = new Hashtable<Class<?>,Module>();

  private Map<Class<?>,Module> pluginsByInterface = new Hashtable<Class<?>,Module>();

  private ServiceLocator()
  {
    // nothing
  }

  public static PluginService getInstance()
  {
    return INSTANCE;
  }

  public void startup()
  {
    shutdown();
  }

  public void shutdown()
  {
    pluginNames.clear();
    loadedClasses.clear();
    pluginsByClass.clear();
    pluginsByInterface.clear();
  }

  public void register(String name, String className)
  {
    pluginNames.put(name, className);
  }

  @SuppressWarnings("unchecked")
  public void select(String name) throws Exception
  {
    // Deselecting an unknown name is silently ignored, while selecting one only logs a warning.
    if (name.startsWith("-"))
    {
      String className = pluginNames.get(name.substring(1));
      if (className != null)
      {
        deactivate(className);
      }
    }
    else
    {
      String className = pluginNames.get(name);
      if (className == null)
      {
        LOG.warn("attempting to select a non-registered plugin '" + name + "'");
      }
      else
      {
        activate(className);
      }
    }
  }

  public Collection<Module> getPlugins()
  {
    return pluginsByClass.values();
  }

  public Module getPlugin(Class<?> clazz)
  {
    return pluginsByClass.get(clazz);
  }

  public Collection<Class<?>> getRegisteredClasses()
  {
    return pluginsByInterface.keySet();
  }

  private void activate(String className) throws Exception
  {
    Class clazz = getClass().getClassLoader().loadClass(className);
    // A class that is already loaded is skipped, so selecting it twice keeps one instance.
    if(!loadedClasses.contains(clazz))
    {
      LOG.debug("initializing " + clazz);

      loadedClasses.add(clazz);

      Module module = (Module)clazz.newInstance();

      pluginsByClass.put(clazz, module);

      // getInterfaces lists only directly declared interfaces, so inherited ones cannot be looked
      // up by type.
      for(Class iface : clazz.getInterfaces())
      {
        if (!pluginsByInterface.containsKey(iface))
        {
          pluginsByInterface.put(iface, module);
        }
      }

      pluginsByInterface.put(module.getClass(),module);
    }
  }

  private void deactivate(String className) throws Exception
  {
    Class clazz = getClass().getClassLoader().loadClass(className);
    Module module = pluginsByClass.get(clazz);
    for(Class iface : clazz.getInterfaces())
    {
      // An interface entry is dropped only if it points to this module; another module's claim on
      // it stays.
      if (module != null && pluginsByInterface.get(iface) == module)
      {
        pluginsByInterface.remove(iface);
      }
    }
    Module removedPlugin = pluginsByInterface.remove(clazz);
    // The class entry exists only for activated classes, so it guards removal from pluginsByClass.
    if (removedPlugin != null)
    {
      pluginsByClass.remove(clazz);
    }
    loadedClasses.remove(clazz);
  }

  public Module getPluginByType(Class<?> clazz)
  {
    return pluginsByInterface.get(clazz);
  }

  public <T> T getService(Class<T> clazz)
  {
    Module m = getPluginByType(clazz);
    // Returns null both when nothing is stored under clazz and when the stored module is not an
    // instance of it.
    return clazz.isInstance(m) ? clazz.cast(m) : null;
  }
}
