package de.lanvibex.mybib.el.pageview;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JPanel;

/**
 * Defines a status bar that displays an image size, coordinate, zoom and
 * rotation.
 */
public interface StatusBarView {
	/**
	 * Returns the panel.
	 *
	 * @return Panel to use
	 */
	JPanel getPanel();

	/**
	 * Sets the size of the image view.
	 *
	 * @param imageSize Size of the image view
	 */
	void setImageSize(Dimension imageSize);

	/**
	 * Sets the coordinate of the image view.
	 *
	 * @param coordinate View coordinate
	 */
	void setCoordinate(Point coordinate);

	/**
	 * Sets the rotation of the image view.
	 *
	 * @param angle Angle in degree
	 */
	void setRotation(int angle);

	/**
	 * Sets the zoom of the image view.
	 *
	 * @param zoom Zoom in [%]
	 */
	void setZoom(int zoom);
}
