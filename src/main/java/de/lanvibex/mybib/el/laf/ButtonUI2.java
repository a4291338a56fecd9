/*
 * Plastic button UI that, after the normal installation, applies the theme's foreground and base
 * colours when they are set, and makes the button show rollover but never take focus.
 */
package de.lanvibex.mybib.el.laf;

import com.jgoodies.looks.plastic.PlasticButtonUI;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * Plastic button look coloured by the theme.
 */
public class ButtonUI2 extends PlasticButtonUI
{
	private ThemeResources theme;

	public ButtonUI2(ThemeResources theme)
	{
		this.theme = theme;
	}

	@Override
	public void installUI(JComponent c)
	{
		super.installUI(c);

		AbstractButton button = (AbstractButton) c;
		if (theme.foregroundColor() != null)
		{
			button.setForeground(theme.foregroundColor());
		}
		if (theme.baseColor() != null)
		{
			button.setBackground(theme.baseColor());
		}
		button.setRolloverEnabled(true);
		button.setFocusable(false);
	}
}
