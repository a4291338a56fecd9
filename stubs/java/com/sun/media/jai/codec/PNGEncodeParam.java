/*
 * Small stand-in for JAI (Java Advanced Imaging) codecs, which no package registry serves.
 * Holds only the members de.lanvibex.mybib.util.ImageUtils calls; the work is done by
 * javax.imageio and java.awt.image.
 */
package com.sun.media.jai.codec;

/** PNG parameters; only the grey variant is used: the image is written as 8 bit grey. */
public abstract class PNGEncodeParam implements ImageEncodeParam {

	public static class Gray extends PNGEncodeParam {
		public Gray() {
		}
	}
}
