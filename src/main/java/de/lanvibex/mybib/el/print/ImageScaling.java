package de.lanvibex.mybib.el.print;

/**
 * a print image scaling enum
 */
public enum ImageScaling {
	/**
	 * toString gives the lowercase text form, so "fit" is printed for FIT rather than the constant
	 * name.
	 */
	ORIGINAL("original"), FIT("fit"), STRETCH("stretch");

	private String size = null;

	/**
	 * private constructor for enums
	 * 
	 * @param size
	 *            the text representation
	 */
	private ImageScaling(String size) {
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
