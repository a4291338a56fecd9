package de.lanvibex.mybib.el.laf;

import javax.swing.JFrame;

/**
 * Module opening windows over a parent frame, either plain or for an entity. Both methods report
 * the outcome as Visibility and may throw any exception.
 */
public interface WindowFactory extends de.lanvibex.mybib.plugin.Module
{
	/**
	 * Opens a window.
	 * 
	 * @param parentWindow parent window
	 * 
	 * @return result information
	 * 
	 * @throws Exception in case of any error
	 */
	public de.lanvibex.mybib.dialogs.Visibility openWindow(
			JFrame parentWindow) throws Exception;
	
	/**
	 * Opens a window for the given entity data object.
	 * 
	 * @param parentWindow parent window
	 * @param entityData entity data
	 * 
	 * @return result information
	 * 
	 * @throws Exception in case of any error
	 */
	public de.lanvibex.mybib.dialogs.Visibility openWindowWithOptions(
			JFrame parentWindow,
			de.lanvibex.mybib.el.entity.EntityData entityData) throws Exception;

}
