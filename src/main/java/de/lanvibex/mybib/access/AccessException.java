/*
 * Checked exception for access failures, built from a cause, a message, or both.
 */
package de.lanvibex.mybib.access;

public class AccessException extends Exception {
	private static final long serialVersionUID = 1L;

	public AccessException(Exception ex) {
		super(ex);
	}

	public AccessException(String string) {
		super(string);
	}

	public AccessException(String string, Throwable cause) {
		super(string, cause);
	}

}
