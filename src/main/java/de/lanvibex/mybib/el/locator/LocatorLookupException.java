package de.lanvibex.mybib.el.locator;

/** Service locator lookup exception */
public class LocatorLookupException extends Exception {
	// Declaration
	private static final long serialVersionUID = 1;

	// Implementation
	/**
	 * Constructor.
	 * 
	 * @param message the exception message
	 */
	public LocatorLookupException(String message) {
		// This is a checked exception that extends Exception directly, not ServiceException, so a
		// handler catching ServiceException does not catch it.
		super(message);
	}

	/**
	 * Constructor.
	 * 
	 * @param cause the root cause
	 */
	public LocatorLookupException(Exception cause) {
		super(cause);
	}

	/**
	 * Constructor.
	 * 
	 * @param message the exception message
	 * @param cause the root cause
	 */
	public LocatorLookupException(String message, Exception cause) {
		super(message, cause);
	}
}
