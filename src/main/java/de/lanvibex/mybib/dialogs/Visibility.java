/*
 * Exposes only a setVisible(boolean) method.
 */
package de.lanvibex.mybib.dialogs;

public interface Visibility 
{
  public void setVisible(boolean isVisible);
}
