package de.lanvibex.mybib.search;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * The editor component to be used for combo boxes that contain object or string
 * values.
 * 
 */
public class LabelComboBoxEditor extends BasicComboBoxEditor {
	/**
	 * A plain label replaces the usual text field, so the shown value cannot be typed into.
	 */
	private JPanel panel = new JPanel();

	private JLabel labelItem = new JLabel();

	private Object item;

	/**
	 * Creates a new instance of <code>LabelComboBoxEditor</code>.
	 */
	public LabelComboBoxEditor() {
		super();

		panel.setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0d;
		gbc.insets = new Insets(2, 5, 2, 2);

		labelItem.setOpaque(true);
		labelItem.setHorizontalAlignment(SwingConstants.LEFT);
		labelItem.setForeground(Color.BLACK);
		labelItem.setBackground(Color.WHITE);

		panel.add(labelItem, gbc);
		panel.setBackground(Color.WHITE);
	}

	/**
	 * Gets the editor component.
	 * 
	 * @return the editor component.
	 * @see BasicComboBoxEditor#getEditorComponent
	 */
	@Override
	public Component getEditorComponent() {
		return panel;
	}

	/**
	 * Gets the item.
	 * 
	 * @return the item.
	 */
	@Override
	public Object getItem() {
		return item;
	}

	/**
	 * Shows the text of the given item; null is ignored.
	 * 
	 * @param item
	 *            the item to show.
	 */
	@Override
	public void setItem(Object item) {
		// A null item leaves both the previous text and the previous item in place.
		if (item == null) {
			return;
		}

		// The stored item becomes the item's string form, so getItem returns that text rather than
		// the original object.
		this.item = item;
		String text = item.toString();
		this.item = text;
		labelItem.setText(text);
	}
}
