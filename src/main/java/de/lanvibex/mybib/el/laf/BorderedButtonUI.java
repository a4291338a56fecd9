/*
 * Styles an AbstractButton with theme colours and a compound border that follows the button's
 * selected state. installUI attaches a mouse listener and an item listener that both call
 * applyBorder with the colours captured in the constructor, and only then passes the button to the
 * Plastic base UI. Selected buttons get the selection-coloured outline and become opaque so their
 * background shows. Unselected buttons get the outline colour and stay transparent.
 */
package de.lanvibex.mybib.el.laf;

import com.jgoodies.looks.plastic.PlasticButtonUI;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 *
 * Look for the buttons
 *
 **/
public class BorderedButtonUI extends PlasticButtonUI
{
	Color selectedBorderColor = null;
	Color backgroundColor = null;
	Color borderColor = null;
	Color foregroundColor = null;
	
	public BorderedButtonUI(ThemeResources theme)
	{
		this.foregroundColor = theme.foregroundColor();
		this.selectedBorderColor = theme.selectionColor();
		this.backgroundColor = theme.baseColor();
		this.borderColor = theme.outlineColor();
	}
	
	/**
	 * Install button listeners (hover and selection).
	 */
	@Override
    public void installUI(JComponent c)
	{
		// The cast makes installUI throw ClassCastException for any component that is not an
		// AbstractButton; both listeners below capture this reference.
		final AbstractButton button = (AbstractButton) c;
		button.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseExited(MouseEvent e)
			{
				if (button.isSelected())
				{
					applyBorder(button, BorderFactory.createLineBorder(selectedBorderColor));
					button.setOpaque(true);
				}
				else
				{
					applyBorder(button, BorderFactory.createLineBorder(borderColor));
					button.setOpaque(false);
				}
			}

			@Override
			public void mouseEntered(MouseEvent e)
			{
				// Entering an enabled button flips its opacity, so a transparent unselected button
				// shows its background while hovered; mouseExited then resets opacity from the
				// selection state.
				if (((AbstractButton) e.getSource()).isEnabled())
				{
					((AbstractButton) e.getSource()).setOpaque(!((AbstractButton) e.getSource()).isOpaque());
				}
			}
		});

		button.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				if (button.isSelected())
				{
					applyBorder(button, BorderFactory.createLineBorder(selectedBorderColor));
					button.setOpaque(true);
				}
				else
				{
					applyBorder(button, BorderFactory.createLineBorder(borderColor));
					button.setOpaque(false);
				}
			}
		});

		button.setForeground(foregroundColor);
		button.setBackground(backgroundColor);	
		button.setRolloverEnabled(true);
		button.setFocusable(false);
		button.setOpaque(false);
		
		applyBorder(button, BorderFactory.createLineBorder(borderColor));
		
		super.installUI(button);
	}
	
	private void applyBorder(AbstractButton button, Border border)
	{
		// The 3-pixel empty border inside the line keeps the button content off the outline on
		// every side.
		Border emptyBorder = BorderFactory.createEmptyBorder(3,3,3,3);
		button.setBorder(BorderFactory.createCompoundBorder(border, emptyBorder));
	}
}
