package de.lanvibex.mybib.util;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Filters for the displayed page images: colour adjustment in the YIQ
 * colour space and pixelation (blurred pages).
 */
public class ImageFilters {

	private ImageFilters() {
	}

	/**
	 * Adjusts brightness, contrast and saturation of the image in place.
	 * 0 leaves a property unchanged; brightness is added to the luma (0..1),
	 * contrast stretches the luma around its middle (factor 1+c for c &gt;= 0,
	 * 1/(1-c) below), saturation scales the chroma by 1+s (-1 = grey).
	 *
	 * @param image      the image (changed in place)
	 * @param bright     brightness, -1 ... 1
	 * @param contrast   contrast
	 * @param saturation saturation, -1 ... 1
	 */
	public static void adjustYiq(BufferedImage image, float bright, float contrast, float saturation) {
		float contrastFactor = contrast >= 0 ? 1f + contrast : 1f / (1f - contrast);
		float chromaFactor = Math.max(0f, 1f + saturation);
		int w = image.getWidth();
		int h = image.getHeight();
		int[] row = new int[w];
		for (int y = 0; y < h; y++) {
			image.getRGB(0, y, w, 1, row, 0, w);
			for (int x = 0; x < w; x++) {
				int argb = row[x];
				float r = ((argb >> 16) & 0xff) / 255f;
				float g = ((argb >> 8) & 0xff) / 255f;
				float b = (argb & 0xff) / 255f;
				float yy = 0.299f * r + 0.587f * g + 0.114f * b;
				float ii = 0.596f * r - 0.274f * g - 0.322f * b;
				float qq = 0.211f * r - 0.523f * g + 0.312f * b;
				yy = (yy - 0.5f) * contrastFactor + 0.5f + bright;
				ii *= chromaFactor;
				qq *= chromaFactor;
				int nr = clamp(yy + 0.956f * ii + 0.621f * qq);
				int ng = clamp(yy - 0.272f * ii - 0.647f * qq);
				int nb = clamp(yy - 1.106f * ii + 1.703f * qq);
				row[x] = (argb & 0xff000000) | (nr << 16) | (ng << 8) | nb;
			}
			image.setRGB(0, y, w, 1, row, 0, w);
		}
	}

	private static int clamp(float v) {
		int i = Math.round(v * 255f);
		return i < 0 ? 0 : (i > 255 ? 255 : i);
	}

	/**
	 * Returns a pixelated copy of the image: blocks of blockSize x blockSize
	 * pixels of one colour.
	 */
	public static Image pixelate(Image image, int blockSize, Component observer) {
		int w = image.getWidth(observer);
		int h = image.getHeight(observer);
		if (w <= 0 || h <= 0 || blockSize <= 1) {
			return image;
		}
		int sw = Math.max(1, w / blockSize);
		int sh = Math.max(1, h / blockSize);
		BufferedImage small = new BufferedImage(sw, sh, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = small.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, sw, sh, observer);
		g.dispose();
		BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		g = result.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		g.drawImage(small, 0, 0, w, h, null);
		g.dispose();
		return result;
	}
}
