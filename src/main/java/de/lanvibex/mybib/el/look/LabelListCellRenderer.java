/*
 * Renders each list entry as padded text whose colours follow the list's selection and normal
 * colours. One inner label is reused for every cell: each call resets its background, foreground,
 * text and font from the list before returning it.
 */
package de.lanvibex.mybib.el.look;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

/**
 * Displays list values as labels in a list cell.
 */
public class LabelListCellRenderer extends JLabel implements ListCellRenderer {
  
  /**
   * The component actually returned for every cell, which is why each call must overwrite all of
   * its state.
   */
  JLabel labelItem = new JLabel();
  
  
  public LabelListCellRenderer() {
    this.labelItem.setOpaque(true);
    // Adds 8px padding above and below and 12px on the left and right of each cell's text.
    this.labelItem.setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));
    this.labelItem.setOpaque(true);
    this.labelItem.setBackground(Color.WHITE);
    this.setBackground(Color.WHITE);
    this.setHorizontalAlignment(SwingConstants.LEFT);
    this.setVerticalAlignment(SwingConstants.CENTER);
  }
  

  /* (non-Javadoc)
   * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
   */
    @Override
    public Component getListCellRendererComponent(
        JList  list, 
        Object value, 
        int    index, 
        boolean isSelected, 
        boolean cellHasFocus) {
      
      // Selection colours come from the JList, so the renderer follows the list's own selection
      // styling.
      if (isSelected) {
        this.labelItem.setBackground(list.getSelectionBackground());
        this.labelItem.setForeground(list.getSelectionForeground());
      }
      else {
        this.labelItem.setBackground(list.getBackground());
        this.labelItem.setForeground(list.getForeground());
      }
      // an empty combo box renders its current value as null
      String item = value == null ? "" : value.toString();
      this.labelItem.setText(item);
      // The font is taken from the list on every call, so a font change on the list shows up in
      // its cells.
      this.labelItem.setFont(list.getFont());
      return this.labelItem;
    }


}
