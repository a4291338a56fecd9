/*
 * Shows the selected combo box item as read-only text in a JLabel inside a white panel, instead of
 * a text field. setItem stores the object and displays its toString; getItem returns that stored
 * object unchanged, so nothing typed is ever parsed.
 */
package de.lanvibex.mybib.el.look;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicComboBoxEditor;

public class LabelComboBoxEditor extends BasicComboBoxEditor {
  
  private JPanel panel = new JPanel();
  private JLabel labelItem = new JLabel();
  private Object item;
  
  public LabelComboBoxEditor() {
    this.panel.setLayout(new GridBagLayout());
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1;
    // Padding of 2px top, 5px left, 2px bottom and 2px right; with HORIZONTAL fill and weight 1,
    // the label stretches across the panel's width.
    gridBagConstraints.insets = new Insets(2,5,2,2);
    
    // Opaque is needed for the white background to actually paint behind the text.
    this.labelItem.setOpaque(true);
    this.labelItem.setHorizontalAlignment(SwingConstants.LEFT);
    this.labelItem.setForeground(Color.BLACK);
    this.labelItem.setBackground(Color.WHITE);
    this.panel.add(this.labelItem,  gridBagConstraints);
    this.panel.setBackground(Color.WHITE);
  }
  /* (non-Javadoc)
   * @see javax.swing.plaf.basic.BasicComboBoxEditor#getEditorComponent()
   */
  @Override
  public Component getEditorComponent() {
    return this.panel;
  }

  /* (non-Javadoc)
   * @see javax.swing.plaf.basic.BasicComboBoxEditor#getItem()
   */
  @Override
  public Object getItem() {
    return this.item;
  }

  /* (non-Javadoc)
   * @see javax.swing.plaf.basic.BasicComboBoxEditor#setItem(java.lang.Object)
   */
  @Override
  public void setItem(Object value) {
    // A null value clears both the stored item and the displayed text, so getItem then returns
    // null.
    if((value == null)) {
      this.item = null;
      this.labelItem.setText("");
      return;
    }
    
    this.item = value;
    this.labelItem.setText(value.toString());
    
  }

}
