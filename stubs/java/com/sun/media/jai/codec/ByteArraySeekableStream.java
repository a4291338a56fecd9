/*
 * Small stand-in for JAI (Java Advanced Imaging) codecs, which no package registry serves.
 * Holds only the members de.lanvibex.mybib.util.ImageUtils calls; the work is done by
 * javax.imageio and java.awt.image.
 */
package com.sun.media.jai.codec;

import java.io.ByteArrayInputStream;

/** The bytes of an encoded image, read by javax.media.jai.JAI.create. */
public class ByteArraySeekableStream extends ByteArrayInputStream {

	/**
	 * Unlike JAI's SeekableStream, this stub offers no seek.
	 */
	public ByteArraySeekableStream(byte[] data) {
		super(data);
	}
}
