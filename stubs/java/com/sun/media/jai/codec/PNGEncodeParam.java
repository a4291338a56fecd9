/*
 * Small stand-in for JAI (Java Advanced Imaging) codecs, which no package registry serves.
 * Holds only the members de.lanvibex.mybib.util.ImageUtils calls; the work is done by
 * javax.imageio and java.awt.image.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;

/** PNG parameters: a one-band image is written as 8 bit grey, any other as 8 bit RGB. */
public abstract class PNGEncodeParam implements ImageEncodeParam {

	public static PNGEncodeParam getDefaultEncodeParam(RenderedImage image) {
		// Palette images get RGB here, where JAI gives a Palette parameter.
		return image.getColorModel().getNumColorComponents() == 1 ? new Gray() : new RGB();
	}

	public static class Gray extends PNGEncodeParam {
	}

	public static class RGB extends PNGEncodeParam {
	}
}
