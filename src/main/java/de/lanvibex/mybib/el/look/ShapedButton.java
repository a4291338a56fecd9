/*
 * A JButton that paints no filled content area and no focus mark, and draws its own grey,
 * antialiased outline. The outline is an open polyline along the left, top and right edges, with
 * one top corner cut diagonally by about 10 pixels: the top-right corner for SIMPLE, the top-left
 * for ADVANCED.
 */
package de.lanvibex.mybib.el.look;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;

/**
 * Eine besondere (abgeschrägte) Button-Art
 *
 */
public class ShapedButton extends JButton {
	/** Dimension. */
	Dimension dim = null;

	/** Mode. */
	ButtonShape mode = ButtonShape.SIMPLE;

	/** Button-Typen. */
	static enum ButtonShape {SIMPLE, ADVANCED};

	/**
	 * Selbst erzeugter Button mit eigener Form und eigenem Design.
	 *
	 * @param title der Button-Beschriftung.
	 */
	public ShapedButton(String title, ButtonShape shape) {
		super(title);

		setContentAreaFilled(false);
		setFocusPainted(false);

		mode = shape;

		this.dim = getSize();
	}

	/**
	 * Zeichnet den Button-Rand andersgerartig
	 */
	@Override
	protected void paintBorder(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;

		g2d.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON));

	    g2d.setColor(new Color(200, 200, 200));

	    // For a 100x30 button, SIMPLE draws the points (0,28) (0,0) (90,0) (99,10) (99,28), and
	    // ADVANCED draws (0,28) (0,10) (10,0) (99,0) (99,28); the bottom edge stays open.
	    int[] xPoints =  {0, 0, getSize().width-10, getSize().width-1, getSize().width-1};
		int[] yPoints =  {getSize().height-2, 0, 0, 10, getSize().height-2};

		if(mode.equals(ButtonShape.ADVANCED)) {
			xPoints =  new int[]{0, 0, 10, getSize().width-1, getSize().width-1};
			yPoints =  new int[]{getSize().height-2, 10, 0, 0, getSize().height-2};
		}

		g2d.drawPolyline(xPoints, yPoints, xPoints.length);
	}
}
