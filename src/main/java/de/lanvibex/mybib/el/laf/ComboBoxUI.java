package de.lanvibex.mybib.el.laf;

import com.jgoodies.looks.plastic.PlasticComboBoxUI;

/**
 * Plastic combo box look used by the themes.
 */
public class ComboBoxUI extends PlasticComboBoxUI
{
	public ComboBoxUI()
	{
		super();
	}
}
