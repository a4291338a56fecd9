package de.lanvibex.mybib.el.laf;

import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

/*
 * Interface Switch Panel
 * 
 * A switch panel supports event communication with the switch.
 * Its GUI representation (JPanel) is embedded in the user interface.
 */
public interface SwitchPanel extends ChangeListener 
{
	/**
	 * The returned panel is what gets embedded in the user interface. Switch state changes arrive
	 * through the inherited stateChanged.
	 */
	public JPanel getPanel();
	public void addActionListener(ActionListener listener);
	public void removeActionListener(ActionListener listener);
	
}
