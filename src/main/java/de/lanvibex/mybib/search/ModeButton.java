/*
 * Swing button that paints no content background and no focus ring, and instead of the normal
 * border draws a light grey open outline with one top corner cut diagonally. The mode given to the
 * constructor picks the corner: SIMPLE cuts the top right and ADVANCED cuts the top left.
 */
package de.lanvibex.mybib.search;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;

public class ModeButton extends JButton {

  Dimension dim=null;
  Mode mode=Mode.SIMPLE;

  public ModeButton(String label, Mode mode) {
    super(label);
    setContentAreaFilled(false);
    setFocusPainted(false);
    this.mode=mode;
    dim=this.getSize();
  }

  @Override
  protected void paintBorder(Graphics g) {
    Graphics2D g2d=(Graphics2D) g;
    g2d.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
    g2d.setColor(new Color(200,200,200));
    // The polyline leaves the bottom edge open and runs the diagonal over the last 10 pixels, from
    // (width-10, 0) to (width-1, 10); ADVANCED mirrors this at the left edge.
    int xPoints[]={0, 0, getSize().width-10, getSize().width-1, getSize().width-1};
    int yPoints[]={getSize().height-2, 0, 0, 10, getSize().height-2};
    if(mode.equals(Mode.ADVANCED)) {
      xPoints=new int[] {0, 0, 10, getSize().width-1, getSize().width-1};
      yPoints=new int[] {getSize().height-2, 10, 0, 0, getSize().height-2};
    }
    g2d.drawPolyline(xPoints, yPoints, xPoints.length);
  }

  enum Mode {
    SIMPLE, ADVANCED
  }

}
