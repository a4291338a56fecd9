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

	/** Raw logout event; the signal value is not used */
	public LogoutEvent(EventId eventId, Date timeMillis, String user, String signal, String message) {
		super(eventId, timeMillis, user, ACTION_VALUE, message);
	}

	/**
	 * Event of logging out
	 * 
	 * @param eventId
	 *                    <code>EventId</code> of the logout event.
	 * @param timeMillis
	 *                    time of the event
	 * @param user
	 *                    user recorded with the event
	 * @param userId
	 *                    <code>UserId</code> of the logged out user.
	 * @param sessionId
	 *                    <code>ItemKey</code> of the session
	 */
	public LogoutEvent(EventId eventId, Date timeMillis, String user, UserId userId, ItemKey sessionId) {
		super(eventId, timeMillis, user, ACTION_VALUE, "logout user " + userId + ", session: " + sessionId);
		addField(COL_USER_ID, userId);
		addField("sessionId", sessionId);
	}

	@Override
	public LogoutLogWriter getLogWriter() {
		return new LogoutLogWriter();
	}

	public static class LogoutLogWriter extends AuthenticationLogWriter {
	}

}
