package de.lanvibex.mybib.el.locator;

import de.lanvibex.mybib.el.remote.ServiceException;

/** Service locator exception */
public class LocatorException extends ServiceException {
	// Declaration
	private static final long serialVersionUID = 1;

	// Implementation
	/**
	 * Constructor.
	 * 
	 * @param cause the root cause
	 */
	public LocatorException(Exception cause) {
		super(cause);
	}

	/**
	 * Constructor.
	 * 
	 * @param message the exception message
	 */
	public LocatorException(String message) {
		super(message);
	}

	/**
	 * Constructor.
	 * 
	 * @param message the exception message
	 * @param cause the root cause
	 */
	public LocatorException(String message, Throwable cause) {
		// Unlike the other constructors, this one accepts any Throwable as cause, not just an
		// Exception.
		super(message, cause);
	}
}
