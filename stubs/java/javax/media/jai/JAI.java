/*
 * Small stand-in for JAI (Java Advanced Imaging), which no package registry serves.
 * Holds only the operations de.lanvibex.mybib.util.ImageUtils calls: decoding TIFF, PNG
 * and JPEG bytes (javax.imageio) and "scale" (Java2D, with the given interpolation).
 */
package javax.media.jai;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public final class JAI {

	private JAI() {
	}

	/**
	 * Decodes an image: operation "TIFF", "PNG" or "JPEG" with an InputStream
	 * (e.g. com.sun.media.jai.codec.ByteArraySeekableStream) as the source.
	 */
	public static RenderedOp create(String operation, Object source) {
		if (source instanceof ParameterBlock) {
			return create(operation, (ParameterBlock) source);
		}
		String op = operation.toUpperCase();
		if (!op.equals("TIFF") && !op.equals("PNG") && !op.equals("JPEG")) {
			throw new IllegalArgumentException("operation not supported: " + operation);
		}
		if (!(source instanceof InputStream)) {
			throw new IllegalArgumentException(operation + ": source must be a stream");
		}
		try {
			BufferedImage image = ImageIO.read((InputStream) source);
			if (image == null) {
				throw new IllegalArgumentException(operation + ": no decoder for the data");
			}
			return new RenderedOp(image);
		} catch (IOException e) {
			throw new IllegalArgumentException(operation + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Operation "scale": source 0 an image; parameters xScale, yScale, xTrans, yTrans,
	 * interpolation (as JAI's ScaleDescriptor).
	 */
	public static RenderedOp create(String operation, ParameterBlock params) {
		if (!"scale".equalsIgnoreCase(operation)) {
			throw new IllegalArgumentException("operation not supported: " + operation);
		}
		BufferedImage source = toBufferedImage((RenderedImage) params.getSource(0));
		float xScale = params.getNumParameters() > 0 ? params.getFloatParameter(0) : 1.0f;
		float yScale = params.getNumParameters() > 1 ? params.getFloatParameter(1) : 1.0f;
		float xTrans = params.getNumParameters() > 2 ? params.getFloatParameter(2) : 0.0f;
		float yTrans = params.getNumParameters() > 3 ? params.getFloatParameter(3) : 0.0f;
		Interpolation interpolation = params.getNumParameters() > 4
				? (Interpolation) params.getObjectParameter(4)
				: Interpolation.getInstance(Interpolation.INTERP_NEAREST);

		int width = Math.max(1, Math.round(source.getWidth() * xScale));
		int height = Math.max(1, Math.round(source.getHeight() * yScale));
		BufferedImage target = new BufferedImage(width, height, targetType(source));
		Graphics2D g = target.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolation.getRenderingHint());
			AffineTransform at = new AffineTransform();
			at.translate(xTrans, yTrans);
			at.scale(xScale, yScale);
			g.drawImage(source, at, null);
		} finally {
			g.dispose();
		}
		return new RenderedOp(target);
	}

	/** Type of the scaled image: grey stays grey, everything else RGB (with alpha if it has one). */
	private static int targetType(BufferedImage source) {
		if (source.getColorModel().getNumColorComponents() == 1 && !source.getColorModel().hasAlpha()) {
			return BufferedImage.TYPE_BYTE_GRAY;
		}
		return source.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
	}

	static BufferedImage toBufferedImage(RenderedImage image) {
		if (image instanceof BufferedImage) {
			return (BufferedImage) image;
		}
		if (image instanceof RenderedOp) {
			return ((RenderedOp) image).getAsBufferedImage();
		}
		java.awt.image.WritableRaster raster = image.getColorModel()
				.createCompatibleWritableRaster(image.getWidth(), image.getHeight());
		image.copyData(raster);
		return new BufferedImage(image.getColorModel(), raster,
				image.getColorModel().isAlphaPremultiplied(), null);
	}
}
