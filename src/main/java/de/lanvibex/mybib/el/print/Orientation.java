package de.lanvibex.mybib.el.print;

/**
 * a print orientation enum
 */
public enum Orientation {
	/**
	 * toString gives the lowercase text form, so "auto" is printed for AUTO rather than the
	 * constant name.
	 */
	PORTRAIT("portrait"), LANDSCAPE("landscape"), AUTO("auto");

	private String size = null;

	/**
	 * private constructor for enums
	 * 
	 * @param size
	 *            the text representation
	 */
	private Orientation(String size) {
		this.size = size;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Enum#toString()
	 */
	@Override
	public String toString() {
		return size;
	}
}
