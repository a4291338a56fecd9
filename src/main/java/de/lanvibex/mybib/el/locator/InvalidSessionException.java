package de.lanvibex.mybib.el.locator;

import de.lanvibex.mybib.el.identifier.ItemKey;
import de.lanvibex.mybib.el.remote.ServiceException;

/** Invalid session exception */
public class InvalidSessionException extends ServiceException {
	// Declaration
	private static final long serialVersionUID = 1;
	/**
	 * Set only by the ItemKey constructor. The other constructors leave it null, so getSessionId
	 * may return null.
	 */
	private ItemKey sessionId;

	// Implementation
	/**
	 * Constructor.
	 * 
	 * @param sessionId the invalid session id
	 */
	public InvalidSessionException(ItemKey sessionId) {
		// String concatenation embeds the key, so a null key gives the message "session null
		// invalid".
		super("session " + sessionId + " invalid");
		this.sessionId = sessionId;
	}

	/**
	 * Constructor.
	 * 
	 * @param message the session info
	 */
	public InvalidSessionException(String message) {
		super(message);
	}

	/**
	 * Constructor.
	 * 
	 * @param cause the root cause
	 */
	public InvalidSessionException(Exception cause) {
		super(cause);
	}

	/**
	 * Constructor.
	 * 
	 * @param message the session info
	 * @param cause the root cause
	 */
	public InvalidSessionException(String message, Exception cause) {
		super(message, cause);
	}

	/**
	 * Returns the invalid session id.
	 * 
	 * @return the invalid session id
	 */
	public ItemKey getSessionId() {
		return sessionId;
	}
}
