package de.lanvibex.mybib.search;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

/**
 * The default renderer component to be used for combo boxes that contain object
 * values.
 * 
 */
public class ObjectListCellRenderer extends JLabel implements ListCellRenderer {

	/**
	 * This one label is returned for every cell. Each call must therefore reset colors, text and
	 * font, or the values from the previous cell would remain.
	 */
	JLabel labelItem = new JLabel();

	/**
	 * Creates a new instance of <code>ObjectListCellRenderer</code>.
	 */
	public ObjectListCellRenderer() {
		super();
		labelItem.setOpaque(true);
		// Pads each cell by 8px vertically and 12px horizontally.
		labelItem.setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));
		labelItem.setOpaque(true);
		labelItem.setBackground(Color.WHITE);
		setBackground(Color.WHITE);
		setHorizontalAlignment(SwingConstants.LEFT);
		setVerticalAlignment(SwingConstants.CENTER);
	}

	/**
	 * Gets the component.
	 * 
	 * @return the component to be used for the renderer.
	 * @see ListCellRenderer#getListCellRendererComponent(JList, Object, int,
	 *      boolean, boolean)
	 */
	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		if (isSelected) {
			labelItem.setBackground(list.getSelectionBackground());
			labelItem.setForeground(list.getSelectionForeground());
		} else {
			labelItem.setBackground(list.getBackground());
			labelItem.setForeground(list.getForeground());
		}

		// A null value is shown as an empty cell. Any other value is shown through its toString.
		String text = value == null ? "" : value.toString();
		labelItem.setText(text);
		labelItem.setFont(list.getFont());

		return labelItem;
	}

}
