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

		int tenthX = (int) (w / 5.0);
		int tenthY = (int) (h / 5.0);
		int[] x = { (int) (tenthX * 1.5), w - (int) (tenthX * 1.5), (int) (w / 2.0),
				(int) (tenthX * 1.5) };
		int[] y = { 2 * tenthY, 2 * tenthY, h - 2 * tenthY, 2 * tenthY };

		g.setColor(color);
		g.fillPolygon(x, y, x.length);

	}
}
