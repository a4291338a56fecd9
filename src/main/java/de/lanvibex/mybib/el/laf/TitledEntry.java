package de.lanvibex.mybib.el.laf;

public interface TitledEntry extends de.lanvibex.mybib.el.core.Module
{
	/**
	 * Returns the title text.
	 */
	public String getTitle();
	
	/**
	 * Returns the subtitle text.
	 */
	public String getSubtitle();
}
