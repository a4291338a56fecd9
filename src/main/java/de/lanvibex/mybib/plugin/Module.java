/*
 * Contract for plugin classes, which ServiceLocator instantiates through a public no-argument
 * constructor.
 */
package de.lanvibex.mybib.plugin;

public interface Module
{
  public void initialize() throws Exception;

  public void dispose() throws Exception;
}
