/*
 * Small stand-in for JAI (Java Advanced Imaging) codecs, which no package registry serves.
 * Holds only the members de.lanvibex.mybib.util.ImageUtils calls; the work is done by
 * javax.imageio and java.awt.image.
 */
package com.sun.media.jai.codec;

/** JPEG parameters: the quality 0.0 ... 1.0 (default 0.75, as JAI's). */
public class JPEGEncodeParam implements ImageEncodeParam {

	private float quality = 0.75f;

	public JPEGEncodeParam() {
	}

	public void setQuality(float quality) {
		this.quality = quality;
	}

	public float getQuality() {
		return quality;
	}
}
