package de.lanvibex.mybib.el.look;

import de.lanvibex.mybib.el.viewer.Viewer;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicComboBoxUI;

public class FlatComboBoxUI extends BasicComboBoxUI {
  
  public static FlatComboBoxUI createUI(JComponent c)
  {
      return new FlatComboBoxUI();
  }
   
  @Override
  protected JButton createArrowButton() {
      JButton _button = new TriangleButton(Viewer.getTheme().foregroundColor());
      _button.setBackground(Color.WHITE);
      _button.setOpaque(false);
      _button.setBorder(BorderFactory.createEmptyBorder());
      return _button;
  }


}
