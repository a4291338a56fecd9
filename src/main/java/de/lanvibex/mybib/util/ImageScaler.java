package de.lanvibex.mybib.util;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Scales images with Java2D (bilinear).
 */
public class ImageScaler {

	/**
	 * Scales the image to the largest size that fits into the given
	 * dimension, keeping its aspect ratio.
	 *
	 * @param source the image
	 * @param size   the box to fit into
	 * @return a new ARGB image
	 */
	public BufferedImage scaleToFit(BufferedImage source, Dimension size) {
		double factor = Math.min(size.getWidth() / source.getWidth(),
								 size.getHeight() / source.getHeight());
		int w = Math.max(1, (int) Math.round(source.getWidth() * factor));
		int h = Math.max(1, (int) Math.round(source.getHeight() * factor));
		BufferedImage target = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = target.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g.drawImage(source, 0, 0, w, h, null);
		} finally {
			g.dispose();
		}
		return target;
	}
}
