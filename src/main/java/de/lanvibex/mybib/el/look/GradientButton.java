/*
 * Fills its whole area with a vertical light-to-dark gray gradient, then lets JButton draw text
 * and icon on top of it.
 */
package de.lanvibex.mybib.el.look;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

import javax.swing.JButton;

public class GradientButton extends JButton {

	Color color1 = Color.LIGHT_GRAY;
	Color color2 = Color.DARK_GRAY;

	public GradientButton(String text) {
		super(text);
		this.setContentAreaFilled(false);
		}


	@Override
	public void paintComponent(Graphics g) {
		// The gradient is painted on a copy that is then disposed, so its paint does not carry
		// into super.paintComponent.
		Graphics2D g2d = (Graphics2D) g.create();

		GradientPaint gp = new GradientPaint(
			   new Point(0, 0), color1, new Point(0, getHeight()), color2);

		g2d.setPaint(gp);
		g2d.fillRect(0, 0, getWidth(), getHeight());
		g2d.dispose();

		 super.paintComponent(g);

	}

}
