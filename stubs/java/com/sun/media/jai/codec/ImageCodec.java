/*
 * Small stand-in for JAI (Java Advanced Imaging) codecs, which no package registry serves.
 * Holds only the members de.lanvibex.mybib.util.ImageUtils calls; the work is done by
 * javax.imageio and java.awt.image.
 */
package com.sun.media.jai.codec;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/** Creates the JPEG encoder (with quality) and the PNG encoder (grey or RGB). */
public abstract class ImageCodec {

	private ImageCodec() {
	}

	public static ImageEncoder createImageEncoder(String name, final OutputStream out,
												  final ImageEncodeParam param) {
		if ("JPEG".equalsIgnoreCase(name)) {
			final float quality = param instanceof JPEGEncodeParam
					? ((JPEGEncodeParam) param).getQuality() : 0.75f;
			return new ImageEncoder() {
				public void encode(RenderedImage image) throws IOException {
					writeJpeg(toType(image, isGrey(image) ? BufferedImage.TYPE_BYTE_GRAY
							: BufferedImage.TYPE_INT_RGB), quality, out);
				}
			};
		}
		if ("PNG".equalsIgnoreCase(name)) {
			return new ImageEncoder() {
				public void encode(RenderedImage image) throws IOException {
					int type = param instanceof PNGEncodeParam.Gray ? BufferedImage.TYPE_BYTE_GRAY
							: BufferedImage.TYPE_INT_RGB;
					if (!ImageIO.write(toType(image, type), "png", out)) {
						throw new IOException("no PNG writer");
					}
				}
			};
		}
		// An unknown format name throws here, whereas JAI's ImageCodec.createImageEncoder returns
		// null when it has no codec of that name.
		throw new IllegalArgumentException("no encoder for " + name);
	}

	private static void writeJpeg(BufferedImage image, float quality, OutputStream out)
			throws IOException {
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
		if (!writers.hasNext()) {
			throw new IOException("no JPEG writer");
		}
		ImageWriter writer = writers.next();
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		try {
			writer.setOutput(ios);
			ImageWriteParam wp = writer.getDefaultWriteParam();
			wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			wp.setCompressionQuality(Math.max(0.0f, Math.min(1.0f, quality)));
			writer.write(null, new IIOImage(image, null, null), wp);
		} finally {
			writer.dispose();
			ios.close();
		}
	}

	private static boolean isGrey(RenderedImage image) {
		ColorModel cm = image.getColorModel();
		return cm.getNumColorComponents() == 1 && !cm.hasAlpha();
	}

	/** The image as a BufferedImage of the given type (drawn over white where it has alpha). */
	private static BufferedImage toType(RenderedImage image, int type) {
		BufferedImage source;
		if (image instanceof BufferedImage) {
			source = (BufferedImage) image;
		} else {
			ColorModel cm = image.getColorModel();
			WritableRaster raster = cm.createCompatibleWritableRaster(image.getWidth(), image.getHeight());
			image.copyData(raster);
			source = new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), null);
		}
		if (source.getType() == type) {
			return source;
		}
		BufferedImage target = new BufferedImage(source.getWidth(), source.getHeight(), type);
		Graphics2D g = target.createGraphics();
		try {
			g.setColor(java.awt.Color.WHITE);
			g.fillRect(0, 0, target.getWidth(), target.getHeight());
			g.drawImage(source, 0, 0, null);
		} finally {
			g.dispose();
		}
		return target;
	}
}
