/*
 * Basic scroll bar UI whose thumb and track take the theme's scroll and base colours when those
 * are set; otherwise the defaults from the super call remain.
 */
package de.lanvibex.mybib.el.laf;

import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * Basic scroll bar look coloured by the theme.
 */
public class ScrollBarUI extends BasicScrollBarUI
{
	private ThemeResources theme;

	public ScrollBarUI(ThemeResources theme)
	{
		this.theme = theme;
	}

	@Override
	protected void configureScrollBarColors()
	{
		super.configureScrollBarColors();

		if (theme.scrollColor() != null)
		{
			thumbColor = theme.scrollColor();
		}
		if (theme.baseColor() != null)
		{
			trackColor = theme.baseColor();
		}
	}
}
