package de.lanvibex.mybib.el.laf;

/**
 * Module supplying the title, subtitle and licence text.
 */
public interface TitledEntry extends de.lanvibex.mybib.plugin.Module
{
	/**
	 * Returns the title text.
	 */
	public String getTitle();
	
	/**
	 * Returns the subtitle text.
	 */
	public String getSubtitle();

	/**
	 * Returns the text of the licence agreement.
	 */
	public String getLicenseText();
}
