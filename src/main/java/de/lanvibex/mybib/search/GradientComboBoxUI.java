/*
 * Basic combo box look whose arrow button is an ArrowButton in the viewer theme's foreground
 * colour. The button is borderless and not opaque, so the box's background shows behind it. create
 * returns a new instance for each call.
 */
package de.lanvibex.mybib.search;

import de.lanvibex.mybib.el.viewer.Viewer;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicComboBoxUI;

public class GradientComboBoxUI extends BasicComboBoxUI {
	public static GradientComboBoxUI create(JComponent c) {
		return new GradientComboBoxUI();
	}

	@Override
	protected JButton createArrowButton() {
		JButton button = new ArrowButton(Viewer.getTheme().foregroundColor());
		button.setBackground(Color.WHITE);
		button.setOpaque(false);
		button.setBorder(BorderFactory.createEmptyBorder());
		return button;
	}
}
