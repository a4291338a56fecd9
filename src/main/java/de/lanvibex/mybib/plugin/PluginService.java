package de.lanvibex.mybib.plugin;

import java.util.Collection;

/**
 * Registry of plugin modules. register maps a name to a class name, and select activates or, with
 * a leading "-", deactivates that class. Lookups by type or class return null when no active
 * module matches. Registrations stay until shutdown or the next startup.
 */
public interface PluginService
{
  /**
   * Starts the plugin manager with an empty set of registrations.
   */
  public void startup();

  /**
   * Terminates the plugin manager and discards all registered and loaded
   * plugins.
   */
  public void shutdown();

  /**
   * Registeres a module to the plugin manager.
   * @param name module name, that is used to identify the module externally.
   * @param className class to be registered.
   */
  public void register(String name, String className);

  /**
   * Selects or deselects a plugin module to be used. A leading "-" deselects
   * the module.
   *
   * @param name module name to be handled.
   * @throws Exception if selection fails.
   */
  public void select(String name) throws Exception;

  /**
   * Returns a module service filtered by its service class name.
   *
   * @param clazz service class/interface.
   * @return the implementation for the given interface or class. If there are more than
   *  one implementation the first in the list will be returned.
   */
  public Module getPluginByType(Class<?> clazz);

  /**
   * Returns a module service filtered by its service class name, typed as
   * the given service class.
   *
   * @param clazz service class/interface.
   * @return the implementation for the given interface or class, or
   *  <code>null</code> if no such plugin was activated.
   */
  public <T> T getService(Class<T> clazz);

  /**
   * @return a list of initialized plugins.
   */
  public Collection<Module> getPlugins();

  /**
   * Returns a module service filtered by its implementation class.
   *
   * @param clazz implementation class.
   * @return the implementation for the given class, or <code>null</code>
   * if no such plugin was registered.
   */
  public Module getPlugin(Class<?> clazz);
}
