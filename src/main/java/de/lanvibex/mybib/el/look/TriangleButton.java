/*
 * Draws a filled downward triangle in the given color in place of the usual button face, with
 * content area and focus painting turned off.
 */
package de.lanvibex.mybib.el.look;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JButton;

/**
 * Button painted as a downward-pointing triangle.
 * 
 */

class TriangleButton extends JButton {
	Dimension dimension = null;

	Color color = Color.BLACK;

	public TriangleButton(Color c) {
		super();
		setContentAreaFilled(false);
		setFocusPainted(false);
		this.dimension = getSize();
		this.color = c;
	}

	@Override
	public void paintComponent(Graphics g) {
		int w = getSize().width;
		int h = getSize().height;

		// Vertices are derived from fifths of the size. For example, 50x50 gives (15,20), (35,20)
		// and (25,30), and the first point is repeated to close the polygon.
		int fifthX = (int) (w / 5.0);
		int fifthY = (int) (h / 5.0);
		int[] x = { (int) (fifthX * 1.5), w - (int) (fifthX * 1.5), (int) (w / 2.0),
				(int) (fifthX * 1.5) };
		int[] y = { 2 * fifthY, 2 * fifthY, h - 2 * fifthY, 2 * fifthY };

		g.setColor(color);
		g.fillPolygon(x, y, x.length);

	}
}
