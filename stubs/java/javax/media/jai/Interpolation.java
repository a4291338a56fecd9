/*
 * Small stand-in for JAI (Java Advanced Imaging), which no package registry serves.
 * Holds only the members de.lanvibex.mybib.util.ImageUtils calls; the work is done by
 * java.awt.image / Java2D rendering hints.
 */
package javax.media.jai;

import java.awt.RenderingHints;

public class Interpolation {

	public static final int INTERP_NEAREST = 0;
	public static final int INTERP_BILINEAR = 1;
	public static final int INTERP_BICUBIC = 2;

	private final int type;

	private Interpolation(int type) {
		this.type = type;
	}

	public static Interpolation getInstance(int type) {
		if (type < INTERP_NEAREST || type > INTERP_BICUBIC) {
			throw new IllegalArgumentException("unknown interpolation type " + type);
		}
		return new Interpolation(type);
	}

	public int getType() {
		return type;
	}

	/** The Java2D rendering hint that does this interpolation. */
	Object getRenderingHint() {
		switch (type) {
		case INTERP_NEAREST:
			return RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR;
		case INTERP_BICUBIC:
			return RenderingHints.VALUE_INTERPOLATION_BICUBIC;
		default:
			return RenderingHints.VALUE_INTERPOLATION_BILINEAR;
		}
	}
}
