package de.lanvibex.mybib.el.laf;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * Base class of the switch panels: keeps the action listeners registered by the
 * switch.
 */
public abstract class AbstractPanel implements SwitchPanel
{
	/** The registered action listeners. */
	protected List<ActionListener> actionListeners = new ArrayList<ActionListener>();

	/**
	 * Returns the panel shown by the switch; by default the content panel.
	 */
	@Override
	public JPanel getPanel()
	{
		return getContentPanel();
	}

	/**
	 * Returns the content panel; subclasses either override this or
	 * {@link #getPanel()}.
	 */
	public JPanel getContentPanel()
	{
		return null;
	}

	@Override
	public void addActionListener(ActionListener listener)
	{
		actionListeners.add(listener);
	}

	@Override
	public void removeActionListener(ActionListener listener)
	{
		actionListeners.remove(listener);
	}
}
