package de.lanvibex.mybib.el.authentication;

import de.lanvibex.mybib.el.account.UserId;
import de.lanvibex.mybib.el.event.EventId;
import de.lanvibex.mybib.el.identifier.ItemKey;

import java.util.Date;

/**
 * Generates an logout event.
 */
public class LogoutEvent extends AuthenticationEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Logout event type.
	 */
	public static final String ACTION_VALUE = "AUTHENTICATION_LOGOUT";

	/** Raw logout event; the action value is not used */
	public LogoutEvent(EventId eventId, Date date, String type, String action, String message) {
		// Adds no fields, so the exported session and user columns have no stored value.
		super(eventId, date, type, ACTION_VALUE, message);
	}

	/**
	 * Event of logging out
	 * 
	 * @param eventId
	 *                    <code>EventId</code> of the logout event.
	 * @param date
	 *                    time of the event
	 * @param type
	 *                    type of the event
	 * @param userId
	 *                    <code>UserId</code> of the logged out user.
	 * @param sessionId
	 *                    <code>ItemKey</code> of the session
	 */
	public LogoutEvent(EventId eventId, Date date, String type, UserId userId, ItemKey sessionId) {
		// No login name is recorded here. The login-name column that AuthenticationLogWriter
		// writes has no stored value for logout events.
		super(eventId, date, type, ACTION_VALUE, "logout user " + userId + ", session: " + sessionId);
		addField(COL_USER_ID, userId);
		addField("sessionId", sessionId);
	}

	@Override
	public LogoutLogWriter getLogWriter() {
		return new LogoutLogWriter();
	}

	/**
	 * Same columns as AuthenticationLogWriter, including the login-name column.
	 */
	public static class LogoutLogWriter extends AuthenticationLogWriter {
	}

}
