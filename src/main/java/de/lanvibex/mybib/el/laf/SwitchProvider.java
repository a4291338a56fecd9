package de.lanvibex.mybib.el.laf;

/**
 * Provides access to two switch panels for the application UI.
 */
public interface SwitchProvider extends de.lanvibex.mybib.plugin.Module
{
	/**
	 * Returns the first switch panel.
	 * 
	 * @return switch panel
	 */
	public SwitchPanel getFirstSwitch();
	
	/**
	 * Returns the second switch panel.
	 * 
	 * @return switch panel
	 */
	public SwitchPanel getSecondSwitch();
}
