/*
 * Combo box look that keeps BasicComboBoxUI behaviour but uses a borderless, non-opaque
 * TriangleButton drawn in the theme's foreground colour as the arrow.
 */
package de.lanvibex.mybib.el.look;

import de.lanvibex.mybib.el.viewer.Viewer;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicComboBoxUI;

public class FlatComboBoxUI extends BasicComboBoxUI {
  
  /**
   * Static factory through which Swing obtains a new instance for each combo box.
   */
  public static FlatComboBoxUI createUI(JComponent c)
  {
      return new FlatComboBoxUI();
  }
   
  @Override
  protected JButton createArrowButton() {
      JButton button = new TriangleButton(Viewer.getTheme().foregroundColor());
      button.setBackground(Color.WHITE);
      button.setOpaque(false);
      button.setBorder(BorderFactory.createEmptyBorder());
      return button;
  }


}
