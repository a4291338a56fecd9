/*
 * Builds a fixed horizontal toolbar with rollover button borders and one button labelled Test,
 * which has no action attached here.
 */
package de.lanvibex.mybib.el.viewer;

import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class MainToolBar extends JToolBar {
	private static final long serialVersionUID = 1L;

	public MainToolBar() {
		super("toolbar", SwingConstants.HORIZONTAL);
		
        setRollover(true);
        setFloatable(false);
        setSize(getWidth(), 10);
		
		JButton testButton = new JButton("Test");
		
		add(testButton);
	}
}
