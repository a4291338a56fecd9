/*
 * Combo box whose background is a vertical gradient from white at the top to black at the bottom.
 * The gradient is filled on a copy of the graphics context, and then the normal painting runs over
 * it.
 */
package de.lanvibex.mybib.search;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

import javax.swing.JComboBox;

/**
 * A combo box painted over a white-to-black gradient background.
 * 
 */
public class GradientComboBox extends JComboBox {
	public GradientComboBox(String[] values) {
		super(values);
	}

	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g.create();
		GradientPaint gradient = new GradientPaint(new Point(0, 0), Color.WHITE, new Point(0, getHeight()), Color.BLACK);
		g2d.setPaint(gradient);
		g2d.fillRect(0, 0, getWidth(), getHeight());
		g2d.dispose();
		super.paintComponent(g);
	}
}
