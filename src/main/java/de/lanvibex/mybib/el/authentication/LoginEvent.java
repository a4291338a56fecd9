package de.lanvibex.mybib.el.authentication;

import de.lanvibex.mybib.el.account.UserId;
import de.lanvibex.mybib.el.event.EventId;
import de.lanvibex.mybib.el.identifier.ItemKey;

import java.util.Date;

/**
 * Generates a login event. Each parameter will be saved as an additional event
 * field: <br>
 * "sessionId"<br>
 * AuthenticationEvent.COL_USER_ID<br>
 * AuthenticationEvent.COL_LOGIN_NAME<br>
 */
public class LoginEvent extends AuthenticationEvent {

	private static final long serialVersionUID = 1L;
	/**
	 * Login event type.
	 */
	public static final String ACTION_VALUE = "AUTHENTICATION_LOGIN";

	/** raw event with free message; the action value is not used */
	public LoginEvent(EventId eventId, Date date, String type, String action, String message) {
		// This constructor adds no fields, so the session, user and login name columns have no
		// stored value for such an event.
		super(eventId, date, type, ACTION_VALUE, message);
	}

	/**
	 * @param eventId
	 *                    <code>EventId</code> of the login event.
	 * @param date
	 *                    time of the event
	 * @param type
	 *                    type of the event
	 * @param userId
	 *                    <code>UserId</code> of the logged in user.
	 * @param loginName
	 *                    Name of the login
	 * @param sessionId
	 *                    <code>ItemKey</code> of the session
	 */
	public LoginEvent(EventId eventId, Date date, String type, UserId userId,
			String loginName, ItemKey sessionId) {
		// For example, user U, login name x and session S give "login user U, login: x, session:
		// S". A null argument prints as "null".
		super(eventId, date, type, ACTION_VALUE, "login user " + userId + ", login: " + loginName + ", session: "
				+ sessionId);
		addField(COL_USER_ID, userId);
		addField(COL_LOGIN_NAME, loginName);
		addField("sessionId", sessionId);
	}

	@Override
	public LoginLogWriter getLogWriter() {
		return new LoginLogWriter();
	}

	/**
	 * Adds nothing. getLogWriter can return this narrower type while exporting the same columns as
	 * AuthenticationLogWriter.
	 */
	public static class LoginLogWriter extends AuthenticationLogWriter {
	}

}
