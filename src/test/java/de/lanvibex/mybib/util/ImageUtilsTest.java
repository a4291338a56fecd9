package de.lanvibex.mybib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * ImageUtils scales and encodes through the JAI stand-in (stubs/java/javax/media/jai,
 * com/sun/media/jai/codec).
 */
public class ImageUtilsTest {

	/**
	 * ImageIO.write returns false when no writer serves the format; the assert turns that into a
	 * failure instead of an empty array.
	 */
	private static byte[] encode(BufferedImage image, String format) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(ImageIO.write(image, format, out));
		return out.toByteArray();
	}

	private static BufferedImage decode(ImageData data) throws Exception {
		return ImageIO.read(new ByteArrayInputStream(data.getData()));
	}

	/** "scale" by a factor with bilinear interpolation, written as PNG in the page's colours. */
	@Test
	public void scaleByFactorInterpolatesBilinearIntoColourPng() throws Exception {
		// TIFF page: left half black, right half red
		BufferedImage page = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = page.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(10, 0, 10, 10);
		g.dispose();
		// ImageIO has a TIFF writer only from Java 9 on; on older runtimes encode fails its assert
		// here.
		ImageData tiff = new ImageData("image/tiff", encode(page, "tiff"), 1.0f);

		ImageData scaled = ImageUtils.scaleImage(tiff, "image/png", 2.0f, 1.0f);

		assertEquals("image/png", scaled.getMimeType());
		assertEquals(2.0f, scaled.getScaleFactor(), 0.0001f);
		BufferedImage result = decode(scaled);
		// Factor 2 on a 20x10 page gives 40x20.
		assertEquals(40, result.getWidth());
		assertEquals(20, result.getHeight());
		// Column 39 lies far from the black/red border, so interpolation leaves it pure red.
		assertEquals("red stays red", 0xff0000, result.getRGB(39, 10) & 0xffffff);
		// at the edge bilinear gives a red between black and full red
		int edge = result.getRGB(20, 10);
		assertTrue("interpolated edge: " + Integer.toHexString(edge),
				(edge & 0xffff) == 0 && (edge >> 16 & 0xff) > 0 && (edge >> 16 & 0xff) < 0xff);
	}

	/** The JPEG encoder honours the quality; scaleToSize fits the page into the box. */
	@Test
	public void jpegQualityAndFitToSize() throws Exception {
		BufferedImage page = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 300; x++) {
			for (int y = 0; y < 200; y++) {
				// The prime multipliers give nearly every pixel a different colour, so JPEG size
				// clearly depends on quality.
				page.setRGB(x, y, (x * 7919 + y * 104729) & 0xffffff);
			}
		}
		ImageData png = new ImageData("image/png", encode(page, "png"), 1.0f);

		ImageData low = ImageUtils.scaleImage(png, "image/jpeg", 0.5f, 0.1f);
		ImageData high = ImageUtils.scaleImage(png, "image/jpeg", 0.5f, 0.95f);
		assertEquals(150, decode(low).getWidth());
		// For the same page, quality 0.1 must give fewer bytes than 0.95.
		assertTrue(low.getData().length < high.getData().length);

		ImageData fitted = ImageUtils.scaleToSize(png, "image/jpeg", 100, 100, 0.8f);
		BufferedImage f = decode(fitted);
		assertEquals(100, f.getWidth());
		// 300x200 fitted into 100x100 uses factor 1/3: height 200/3 = 66.7, rounded to 67.
		assertEquals(67, f.getHeight());
	}
}
