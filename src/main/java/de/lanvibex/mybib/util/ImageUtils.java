package de.lanvibex.mybib.util;

import com.sun.media.jai.codec.ByteArraySeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.JPEGEncodeParam;
import com.sun.media.jai.codec.PNGEncodeParam;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import de.lanvibex.mybib.el.storage.FileUtil;
import de.lanvibex.mybib.el.storage.StreamUtil;

public class ImageUtils {

	private static final Log LOG = LogFactory.getLog(ImageUtils.class);

	/**
	 * One scaler shared by all calls.
	 */
	private static ImageScaler imageScaler = new ImageScaler();

	/**
	 * The method <tt>isAcceptedType</tt> returns <code>true</code>, if
	 * the specified content type is within the list of accepted types.
	 * If the list is <code>null</code> the method returns <code>true</code>,
	 * because each type is accepted.
	 *
	 * @param strContentType a content type
	 * @param listTypes      an array of accepted mime types
	 * @return the method returns <code>true</code>, if the forwarded
	 *         content type is accepted, otherwise <code>false</code>.
	 */
	public static boolean isAcceptedType(String strContentType,
										 String[] listTypes) {
		// A null list accepts every type; an empty array accepts none.
		if (listTypes == null) {
			return true;
		}
		for (String strMimeType : listTypes) {
			if (strMimeType.equals(strContentType)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only the types below get a file; anything else throws IOException. The file is created in
	 * the default temp directory.
	 */
	public static File createTempFileForMimeType(String mimetype) throws IOException {
		File tempFile = null;
		if (mimetype.equals("text/pdf")) {
			tempFile = File.createTempFile("image", ".pdf");
		} else if (mimetype.equals("image/tiff")
				   || mimetype.equals("image/tif")) {
			tempFile = File.createTempFile("image", ".tif");
		} else if (mimetype.equals("image/jpeg")) {
			tempFile = File.createTempFile("image", ".jpg");
		} else {
			throw new IOException("content type " + mimetype + " not supported");
		}
		return tempFile;
	}

	/**
	 * The caller owns the returned file and must delete it.
	 */
	static public File writeToTempFile(ImageData imageData) throws IOException {
		File tempFile;
		tempFile = createTempFileForMimeType(imageData.getMimeType());
		FileUtil.writeFile(tempFile, imageData.getData());
		return tempFile;
	}

	/**
	 * The method <tt>scaleByFactor</tt> returns a scaled image data
	 * object. The content type does not change, only the data and
	 * the scale facor.
	 *
	 * @param image    a reference to a image data object
	 * @param fQuality a scale factor between 0... 1.0f
	 * @return a reference to a scalled image data object
	 * @throws Exception
	 */
	static public ImageData scaleByFactor(ImageData image, float fQuality)
			throws Exception {
		// The argument is used as the scale factor, with quality fixed at 1.0.
		return scaleImage(image, image.getMimeType(), fQuality, 1.0f);
	}

	/**
	 * The method <tt>scaleByFactorToMimeType</tt> scales the image by the
	 * specified factor and returns the new image data.
	 *
	 * @param image    a reference to an image data object
	 * @param fQuality a scale factor between 0... 1.0f
	 * @return the new image data
	 */
	static public ImageData scaleByFactorToMimeType(ImageData image, String mimeType, float fQuality)
			throws Exception {
		// The argument is used as the scale factor, with quality fixed at 1.0; only the output
		// type changes.
		return scaleImage(image, mimeType, fQuality, 1.0f);
	}

	/**
	 * The method <tt>scaleByFactorWithQuality</tt> scales the image with the specified
	 * factor. The factor determines the relation of the desired image size to
	 * the original image size.
	 *
	 * @param image    a reference to a image data object
	 * @param factor   a scale factor between 0... 1.0f
	 * @param fQuality a quality factor 0... 1.0f
	 * @return a reference to a scalled image data object
	 */
	static public ImageData scaleByFactorWithQuality(ImageData image,
													 float factor,
													 float fQuality)
			throws Exception {
		return scaleImage(image, image.getMimeType(), factor, fQuality);
	}

	static public ImageData scaleImage(ImageData image,
									   String mimeType,
									   float factor,
									   float fQuality)
			throws Exception {
		// Returns the same instance when nothing would change; mime types are compared exactly.
		if (image.getMimeType().equals(mimeType) && factor == 1.0f
			&& fQuality == 1.0f) {
			return image;
		}

		// ImageMagick is used when configured and available, and the colorspace setting only
		// applies there. JAI below handles TIFF, PNG and JPEG input and JPEG or PNG output.
		String colorspace = Settings.getString("el.server.convert.colorspace", null);
		ImageMagickConverter imageMagick =
				(ImageMagickConverter) Settings.get("el.common.imagemagick.convert");
		if (imageMagick != null && imageMagick.isAvailable()) {
			return imageMagick.scaleImage(image, colorspace, mimeType, factor, fQuality);
		}

		LOG.debug("scaling image using JAI");

		RenderedOp sourceImage;
		ByteArraySeekableStream seekableStream = null;
		try {
			seekableStream = new ByteArraySeekableStream(image.getData());
			if (image.getMimeType().equals("image/tiff")) {
				sourceImage = JAI.create("TIFF", seekableStream);
			} else if (image.getMimeType().equals("image/png")) {
				sourceImage = JAI.create("PNG", seekableStream);
			} else if (image.getMimeType().equals("image/jpeg")) {
				sourceImage = JAI.create("JPEG", seekableStream);
			} else {
				throw new Exception("do not know how to convert " +
									image.getMimeType());
			}
		} finally {
			StreamUtil.closeInputStream(seekableStream);
		}


		//must free image data here ?

		RenderedOp scalledImage = null;
		if (factor != 1.0f) {
			Interpolation interpolation = Interpolation.getInstance(Interpolation.INTERP_BILINEAR);
			ParameterBlock params = new ParameterBlock();
			params.addSource(sourceImage);
			// Scale op parameters in order: x factor, y factor, x and y translation,
			// interpolation. Equal factors keep the aspect ratio.
			params.add(factor);
			params.add(factor);
			params.add(0.0f);
			params.add(0.0f);
			params.add(interpolation);
			scalledImage = JAI.create("scale", params);
			sourceImage.dispose();
		} else {
			scalledImage = sourceImage;
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageEncoder encoder = null;
		if (mimeType.equals("image/jpeg")) {
			JPEGEncodeParam params = new JPEGEncodeParam();
			// Quality is used only for JPEG; PNG output ignores fQuality.
			params.setQuality(fQuality);
			encoder = ImageCodec.createImageEncoder("JPEG", out, params);
		} else if (mimeType.equals("image/png")) {
			//encode parameters are derived from the scaled image
			encoder = ImageCodec.createImageEncoder("PNG", out,
													PNGEncodeParam.getDefaultEncodeParam(scalledImage));
		} else {
			throw new Exception("unsupported mime-type" + mimeType);
		}
		encoder.encode(scalledImage);
		scalledImage.dispose();
		// Factors multiply as in the ImageMagick path.
		return new ImageData(mimeType, out.toByteArray(),
							 image.getScaleFactor() * factor);
	}

	/**
	 * The method <tt>scaleToSize</tt> scales the image to the specified
	 * width and height.
	 *
	 * @param image    a reference to a image data object
	 * @param w        the width of the scaled image
	 * @param h        the height of the scaled image
	 * @param fQuality a quality factor 0... 1.0f
	 * @return a reference to a scalled image data object
	 */
	static public ImageData scaleToSize(ImageData image,
										String mimeType,
										int w,
										int h,
										float fQuality)
			throws Exception {
		// ImageMagick first; otherwise JAI decodes and ImageScaler resizes.
		String colorspace = Settings.getString("el.server.convert.colorspace", null);
		ImageMagickConverter imageMagick =
				(ImageMagickConverter) Settings.get("el.common.imagemagick.convert");
		if (imageMagick != null && imageMagick.isAvailable()) {
			return imageMagick.scaleToSize(image, colorspace, mimeType, w, h, fQuality);
		}

		LOG.debug("scale image using native java, " + w + "x" + h);

		// the source is decoded with JAI and re-encoded as PNG before ImageIO reads it
		RenderedOp sourceImage = null;
		ByteArraySeekableStream seekableStream = null;
		try {
			seekableStream = new ByteArraySeekableStream(image.getData());
			if (image.getMimeType().equals("image/tiff")) {
				sourceImage = JAI.create("TIFF", seekableStream);
			} else if (image.getMimeType().equals("image/png")) {
				sourceImage = JAI.create("PNG", seekableStream);
			} else if (image.getMimeType().equals("image/jpeg")) {
				sourceImage = JAI.create("JPEG", seekableStream);
			} else {
				throw new Exception("do not know how to convert " +
									image.getMimeType());
			}
		} finally {
			StreamUtil.closeInputStream(seekableStream);
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ImageEncoder encoder = null;
		// Re-encoding to PNG turns TIFF, PNG and JPEG alike into a format ImageIO reads on every
		// Java version.
		encoder = ImageCodec.createImageEncoder("PNG", baos,
												PNGEncodeParam.getDefaultEncodeParam(sourceImage));
		encoder.encode(sourceImage);
		sourceImage.dispose();

		byte[] bytes = baos.toByteArray();
		BufferedImage srcImage = null;
		ByteArrayInputStream is = null;
		try {
			is = new ByteArrayInputStream(bytes);
			srcImage = ImageIO.read(is);
		} catch (Exception e) {
			LOG.error("", e);
			// Only the message is passed on; the full exception is logged above.
			throw new Exception(e.getMessage());
		} finally {
			StreamUtil.closeInputStream(is);
		}

		BufferedImage scaledImageARGB = imageScaler.scaleToFit(srcImage, new Dimension(w, h));

		baos = new ByteArrayOutputStream();
		encoder = null;
		if (mimeType.equals("image/jpeg")) {
			JPEGEncodeParam params = new JPEGEncodeParam();
			params.setQuality(fQuality);
			encoder = ImageCodec.createImageEncoder("JPEG", baos, params);
		} else if (mimeType.equals("image/png")) {
			encoder = ImageCodec.createImageEncoder("PNG", baos,
													PNGEncodeParam.getDefaultEncodeParam(scaledImageARGB));
		} else {
			throw new Exception("unsupported mime-type" + mimeType);
		}
		encoder.encode(scaledImageARGB);

		bytes = baos.toByteArray();
		// Records the requested w and h, not the actual size of the scaled image.
		return new ImageData(mimeType, bytes, w, h);
	}

	/**
	 * Reads an image figuring out its format and scaling in the process.
	 *
	 * @param sourceUrl    url of the image to read
	 * @param scaledWidth  width of the new image, 0 means that it should be
	 *                     calculated depending on the scaledHeight
	 * @param scaledHeight height of the new image, 0 means that it should be
	 *                     calculated depending on the scaledWidth
	 */
	public static BufferedImage readScaled(URL sourceUrl,
										   int scaledWidth,
										   int scaledHeight)
			throws IOException {

		// read the image in
		BufferedImage sourceImage = ImageIO.read(sourceUrl);
		int inWidth = sourceImage.getWidth();
		int inHeight = sourceImage.getHeight();
		// adjust the width or the height if either one is 0
		if (scaledWidth == 0) {
			// Integer division truncates: 800x600 with height 300 gives width 400. If both are 0,
			// both stay 0 and the BufferedImage constructor throws IllegalArgumentException.
			scaledWidth = (inWidth * scaledHeight) / inHeight;
		}
		if (scaledHeight == 0) {
			scaledHeight = (inHeight * scaledWidth) / inWidth;
		}
		// scale the image
		int outType = sourceImage.getType();
		// The BufferedImage constructor rejects TYPE_CUSTOM, so ARGB is used instead.
		if (outType == BufferedImage.TYPE_CUSTOM) {
			outType = BufferedImage.TYPE_INT_ARGB;
		}
		BufferedImage scaledImage = new BufferedImage(scaledWidth,
													  scaledHeight,
													  outType);
		Graphics2D og2d = scaledImage.createGraphics();
		// A null observer is enough here, since a BufferedImage is fully loaded.
		og2d.drawImage(sourceImage, 0, 0, scaledWidth, scaledHeight, null);
		og2d.dispose();
		return scaledImage;
	}

	/**
	 * Reads an image in a given format and scales down the image to fit a given maximum width and height.
	 *
	 * @param sourceUrl      URL of the image to fit.
	 * @param maxWidth       Maximum width of the fitted image.
	 * @param maxHeight      Maximum Height of the fitted image.
	 * @return BufferedImage
	 * @exception IOException if the image cannot be read.
	 */
	public static BufferedImage readFitted(URL sourceUrl,
										   int maxWidth,
										   int maxHeight)
			throws IOException {

		// read the image in
		BufferedImage sourceImage = ImageIO.read(sourceUrl);
		int originalWidth = sourceImage.getWidth();
		int originalHeight = sourceImage.getHeight();

		// Fits within the box and never enlarges: 500x1000 into 400x400 first becomes 400x800,
		// then 200x400.
		int scaledWidth = originalWidth;
		int scaledHeight = originalHeight;
		// adjust height
		if (scaledWidth > maxWidth) {
			scaledWidth = maxWidth;
			scaledHeight = (scaledWidth * originalHeight) / originalWidth;
		}
		// The second step scales from the result of the first, so truncation from both divisions
		// adds up.
		int widthBefore = scaledWidth;
		int heightBefore = scaledHeight;
		// adjust width
		if (scaledHeight > maxHeight) {
			scaledHeight = maxHeight;
			scaledWidth = (scaledHeight * widthBefore) / heightBefore;
		}

		// scale the image
		int outType = sourceImage.getType();
		if (outType == BufferedImage.TYPE_CUSTOM) {
			outType = BufferedImage.TYPE_INT_ARGB;
		}
		BufferedImage scaledImage = new BufferedImage(scaledWidth,
													  scaledHeight,
													  outType);
		Graphics2D og2d = scaledImage.createGraphics();
		og2d.drawImage(sourceImage, 0, 0, scaledWidth, scaledHeight, null);
		og2d.dispose();
		return scaledImage;
	}
}
