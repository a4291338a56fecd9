/*
 * Swing panel carrying one field name and an array of field names.
 */
package de.lanvibex.mybib.search;

import javax.swing.JPanel;

public class FieldPanel extends JPanel {
  
  String[] fieldNames;
  String fieldName;
  
  public FieldPanel() {
  }
}
