/*
 * Places a transparent JTabbedPane in the center of a BorderLayout JPanel. Callers add tabs
 * through getTabs and place getPanel in their layout.
 */
package de.lanvibex.mybib.cache;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class TabbedPanel {

	private JTabbedPane tabs = new JTabbedPane();
	private JPanel panel = new JPanel();
	
	public TabbedPanel() {
		// Non-opaque tabs let the panel's background color show through.
		tabs.setOpaque(false);
		panel.setLayout(new BorderLayout());
		panel.add(tabs, BorderLayout.CENTER);
	}
	
	public void setPanelBackground(Color color) {
		panel.setBackground(color);
	}
	
	public JTabbedPane getTabs() {
		return tabs;
	}
	public JPanel getPanel() {
		return panel;
	}

}
