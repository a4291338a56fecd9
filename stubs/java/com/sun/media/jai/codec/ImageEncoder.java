/*
 * Small stand-in for JAI (Java Advanced Imaging) codecs, which no package registry serves.
 * Holds only the members de.lanvibex.mybib.util.ImageUtils calls; the work is done by
 * javax.imageio and java.awt.image.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

/** Writes an image to the stream the encoder was created for. */
public interface ImageEncoder {

	void encode(RenderedImage image) throws IOException;
}
