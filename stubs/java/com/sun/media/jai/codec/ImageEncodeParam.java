/*
 * Small stand-in for JAI (Java Advanced Imaging) codecs, which no package registry serves.
 * Holds only the members de.lanvibex.mybib.util.ImageUtils calls; the work is done by
 * javax.imageio and java.awt.image.
 */
package com.sun.media.jai.codec;

/** Base of the encoder parameters. */
public interface ImageEncodeParam {
}
