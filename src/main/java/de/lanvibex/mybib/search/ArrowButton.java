/*
 * Draws a downward-pointing filled triangle in a caller-chosen colour in place of the usual button
 * face.
 */
package de.lanvibex.mybib.search;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JButton;

class ArrowButton extends JButton {
    Dimension dim = null;
    Color fillColor =  Color.BLACK;

    public ArrowButton(Color fill) {
        this.setContentAreaFilled(false);
        this.setFocusPainted(false);
        dim = this.getSize();
        fillColor = fill;
    }

    @Override
    public void paintComponent(Graphics g) {
      
      int width = this.getSize().width;
      int height = this.getSize().height;
      
      // Geometry is in fifths of the current size: at 20x20, xUnit and yUnit are 4, which gives
      // base corners (6,8) and (14,8) and apex (10,12).
      int xUnit = width / 5;
      int yUnit = height / 5;
              
      int[] x = { 
              (int)(1.5 * xUnit), width - (int)(1.5 * xUnit), width / 2, (int)(1.5 * xUnit) };
      int[] y = { 
              (2 * yUnit), (2 * yUnit), height - (2 * yUnit), (2 * yUnit) };
      
      g.setColor(fillColor);
      g.fillPolygon(x, y, x.length );      
    
    }
}
