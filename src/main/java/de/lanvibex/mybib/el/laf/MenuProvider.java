package de.lanvibex.mybib.el.laf;

import java.util.List;

import javax.swing.JMenuItem;

/**
 * Provides a list of menu items for display in the viewer UI.
 */
public interface MenuProvider extends de.lanvibex.mybib.plugin.Module 
{
	/**
	 * Returns a list of menu items that shall be displayed.
	 * 
	 * @return menu item list
	 */
	public List<JMenuItem> getMenuItems();
}
