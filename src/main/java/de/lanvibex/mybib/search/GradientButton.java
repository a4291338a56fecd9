/*
 * Paints a button whose background is a vertical gradient from light gray at the top to dark gray
 * at the bottom, scaled to the button's current height, with the normal label drawn over it.
 */
package de.lanvibex.mybib.search;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

import javax.swing.JButton;

/**
 * Rudimentary button painted with a gradient depending on its height.
 *
 */
public class GradientButton extends JButton {
    Color color1 = Color.LIGHT_GRAY;
    Color color2 = Color.DARK_GRAY;

    public GradientButton(String label) {
        super(label);
        setContentAreaFilled(false);
    }

    @Override
    public void paintComponent(Graphics g) {
        // A copy of the Graphics is painted on and then disposed, so the gradient paint set here
        // does not carry over into the label painting done by super.paintComponent(g).
        Graphics2D bg = (Graphics2D) g.create();
        bg.setPaint(new GradientPaint(
                new Point(0, 0), 
                color1, 
                new Point(0, getHeight()), 
                color2));
        bg.fillRect(0, 0, getWidth(), getHeight());    
        bg.dispose();
        super.paintComponent(g);
    }
}
