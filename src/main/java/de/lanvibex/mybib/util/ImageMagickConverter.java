/*
 * Scales images in memory by running the ImageMagick convert executable as a child process. The
 * constructor checks that the configured file exists and is executable, then calls readVersion,
 * which runs convert -version and enables adaptive-resize from version 6.4 on. Only after that is
 * available set. Both scale methods send the image bytes to the child's standard input and collect
 * its standard output into a new ImageData. They fail on a non-zero exit code. convertFile stays
 * null when the constructor returns early, so callers must check isAvailable before using
 * getConvertPath or the scale methods.
 */
package de.lanvibex.mybib.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import de.lanvibex.mybib.el.storage.MimeTypes;
import de.lanvibex.mybib.el.storage.StreamUtil;

public class ImageMagickConverter {

	private static final Log LOG = LogFactory.getLog(ImageMagickConverter.class);

	/**
	 * Becomes true only at the end of a successful constructor. A missing, nonexistent or
	 * non-executable path leaves it false.
	 */
	private boolean available = false;
	private File convertFile;
	private File tempDir;
	private boolean adaptiveResize = false;
	private String version = "";
	private VersionNumber versionInfo = null;

	public ImageMagickConverter(String pathToImageMagickConvert) {
		if (pathToImageMagickConvert != null) {
			File convertFile = new File(pathToImageMagickConvert);
			if (!convertFile.exists()) {
				LOG.error("location of ImageMagick convert '" + convertFile + "' is invalid");
				return;
			}
			if (!convertFile.canExecute()) {
				LOG.error("ImageMagick convert '" + convertFile + "' exists but no permission to execute");
				return;
			}
			this.convertFile = convertFile;
			//adaptive-resize is available since ImageMagick 6.4.n
			readVersion();
			// Assigned only after readVersion has run, so the version process got a null
			// directory. Runtime.exec treats a null directory as the JVM's current working
			// directory.
			tempDir = new File(System.getProperty("java.io.tmpdir"));
			LOG.info("using ImageMagick convert '" + convertFile + "' to scale images, version: " + version + ", adaptive-resize: " + adaptiveResize + ", tmpDir: " + tempDir);
			available = true;
		} else {
			LOG.warn("path to ImageMagick convert not configured");
		}
	}

	public String getConvertPath() {
		return convertFile.getAbsolutePath();
	}

	public boolean isAvailable() {
		return available;
	}

	/**
	 * The argument list has the shape convert [-colorspace C] - -resize|-adaptive-resize P%
	 * -quality Q fmt:-. Here "-" reads the input from standard input and "fmt:-" writes the result
	 * to standard output in the format named by fmt.
	 */
	public ImageData scaleImage(ImageData image,
								String colorspace,
								String mimeType,
								float factor,
								float fQuality)
			throws Exception {
		List cmdList = new ArrayList();
		cmdList.add(convertFile.getAbsolutePath());
		if (colorspace != null) {
			cmdList.add("-colorspace");
			cmdList.add(colorspace);
		}
		cmdList.add("-");
		if (adaptiveResize) {
			// ImageMagick 6.4.x and greater
			cmdList.add("-adaptive-resize");
		} else {
			cmdList.add("-resize");
		}
		// For example, factor 0.5f gives "50.0%" and fQuality 0.75f gives quality "75.0".
		cmdList.add((factor * 100) + "%");
		cmdList.add("-quality");
		cmdList.add(Float.toString(fQuality * 100));
		// Drops the first character of the extension returned for the target mime type and appends
		// ":-". The remaining text names the format convert writes to standard output.
		cmdList.add(MimeTypes.extensionForContentType(mimeType)
							 .substring(1) + ":-");

		String cmdString = "";
		for (Object aCmdList : cmdList) {
			cmdString += aCmdList + " ";
		}
		LOG.debug("scaling image, cmd: " + cmdString);

		Process process = Runtime.getRuntime().exec((String[]) cmdList.toArray(new String[cmdList.size()]), null, tempDir);

		OutputStream outputStream = null;
		BufferedOutputStream bos = null;
		// The whole input is written and standard input is closed before any output is read.
		// Closing the stream marks the end of the image for convert.
		try {
			outputStream = process.getOutputStream();
			bos = new BufferedOutputStream(outputStream);
			bos.write(image.getData());
		} finally {
			StreamUtil.closeOutputStream(bos);
			StreamUtil.closeOutputStream(outputStream);
		}

		InputStream inputStream = null;
		ByteArrayOutputStream baos = null;
		try {
			inputStream = process.getInputStream();
			baos = new ByteArrayOutputStream();
			StreamUtil.copyStream(inputStream, baos);
			// The wait happens only after standard output has been read to its end.
			int returnCode = process.waitFor();
			if (returnCode != 0) {
				throw new Exception("return code of convert is " + returnCode + ", assuming something went wrong");
			}
			// Scale factors multiply: an image already recorded at 0.5 and scaled by 0.5 is
			// recorded at 0.25.
			return new ImageData(mimeType, baos.toByteArray(), image.getScaleFactor() * factor);
		} finally {
			StreamUtil.closeOutputStream(baos);
			StreamUtil.closeInputStream(inputStream);
		}
	}

	/**
	 * Uses the same process protocol as scaleImage, but always with plain -resize and a geometry
	 * such as "200x300" built from w and h. The result records the requested w and h, not the size
	 * convert actually produced.
	 */
	public ImageData scaleToSize(ImageData image, String colorspace, String mimeType, int w, int h,
										   float fQuality) throws Exception {
		List cmdList = new ArrayList();
		cmdList.add(convertFile.getAbsolutePath());
		if (colorspace != null) {
			cmdList.add("-colorspace");
			cmdList.add(colorspace);
		}
		cmdList.add("-");
		cmdList.add("-resize");
		cmdList.add(w + "x" + h);
		cmdList.add("-quality");
		cmdList.add(Float.toString(fQuality * 100));
		cmdList.add(MimeTypes.extensionForContentType(mimeType)
							 .substring(1) + ":-");

		String cmdString = "";
		for (Object aCmdList : cmdList) {
			cmdString += aCmdList + " ";
		}
		LOG.debug("scaling image, cmd: " + cmdString);

		Process process = Runtime.getRuntime()
								 .exec((String[]) cmdList.toArray(new String[cmdList.size()]), null, tempDir);
		OutputStream outputStream = null;
		BufferedOutputStream bos = null;
		try {
			outputStream = process.getOutputStream();
			bos = new BufferedOutputStream(outputStream);
			bos.write(image.getData());
		} finally {
			StreamUtil.closeOutputStream(bos);
			StreamUtil.closeOutputStream(outputStream);
		}

		InputStream inputStream = null;
		ByteArrayOutputStream baos = null;
		try {
			inputStream = process.getInputStream();
			baos = new ByteArrayOutputStream();
			StreamUtil.copyStream(inputStream, baos);
			int returnCode = process.waitFor();
			if (returnCode != 0) {
				throw new Exception("return code of convert is " + returnCode + ", assuming something went wrong");
			}
			return new ImageData(mimeType, baos.toByteArray(), w, h);
		} finally {
			StreamUtil.closeOutputStream(baos);
			StreamUtil.closeInputStream(inputStream);
		}
	}

	/**
	 * Runs convert -version and takes the word after "ImageMagick " in its output, so "ImageMagick
	 * 6.4.0-10 Q16" yields version "6.4.0-10". Any failure, including a non-zero exit code, is
	 * logged and swallowed, which leaves version and adaptiveResize as they were.
	 */
	public void readVersion() {
		InputStream inputStream = null;
		ByteArrayOutputStream baos = null;
		try {
			List cmdList = new ArrayList();
			cmdList.add(convertFile.getAbsolutePath());
			cmdList.add("-version");

			String cmdString = "";
			for (Object aCmdList : cmdList) {
				cmdString += aCmdList + " ";
			}
			LOG.debug("readVersion, cmd: " + cmdString);

			Process process = Runtime.getRuntime().exec((String[]) cmdList.toArray(new String[cmdList.size()]), null, tempDir);
			inputStream = process.getInputStream();
			baos = new ByteArrayOutputStream();
			StreamUtil.copyStream(inputStream, baos);
			int returnCode = process.waitFor();
			if (returnCode != 0) {
				throw new Exception("return code of convert is " + returnCode + ", assuming something went wrong");
			}
			String versionString = new String(baos.toByteArray());
			LOG.debug(versionString);
			int magickStrIdx = versionString.indexOf("ImageMagick");
			if (magickStrIdx != -1) {
				// Skips "ImageMagick " plus any surrounding whitespace. If no space follows the
				// version word, nothing is set.
				String sub = versionString.substring(magickStrIdx + "ImageMagick ".length()).trim();
				int endIdx = sub.indexOf(' ');
				if (endIdx != -1) {
					version = sub.substring(0, endIdx).trim();
					versionInfo = new VersionNumber(version);
					int major = Integer.parseInt(versionInfo.getMajor());
					int minor = Integer.parseInt(versionInfo.getMinor());
					// The major and minor numbers come from VersionNumber. For example, 6.4 and
					// 7.0 enable adaptive-resize and 6.3 does not.
					if (major > 6 || (major == 6 && minor >= 4)) {
						adaptiveResize = true;
					}
				}
			}
		} catch (Exception e) {
			LOG.error("", e);
		} finally {
			StreamUtil.closeOutputStream(baos);
			StreamUtil.closeInputStream(inputStream);
		}
	}
}
