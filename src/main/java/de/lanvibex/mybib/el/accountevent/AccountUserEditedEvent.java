/*
 * Records that a user was edited. It stores user id, login name, full name, registration status
 * and session id as string fields, and its exporter writes them after the base event columns.
 */
package de.lanvibex.mybib.el.accountevent;

import de.lanvibex.mybib.el.account.RegistrationStatus;
import de.lanvibex.mybib.el.account.UserId;
import de.lanvibex.mybib.el.event.EventId;
import de.lanvibex.mybib.el.identifier.ItemKey;

import java.util.Date;

public class AccountUserEditedEvent extends AccountUserEvent
{
  private static final long serialVersionUID = 1L;


  public static final String ACTION_VALUE = "ACCOUNT_USER_EDITED";



  /**
   * The recorded action is ACTION_VALUE no matter which action is passed.
   */
  public AccountUserEditedEvent(EventId eventId, Date date, String type, String action, String description)
  {
    super(eventId, date, type, ACTION_VALUE, description);
  }



  public AccountUserEditedEvent(EventId eventId, Date date, String type, UserId userId, String loginName, String fullName, RegistrationStatus status, ItemKey sessionId)
  {
    // Example: a user id printing as U7 and session S9 give "user edited, U7, session: S9". A null
    // argument appears as null in the text and is not stored as a field.
    super(eventId, date, type, ACTION_VALUE, "user edited, " + userId + ", session: " + sessionId);

    addField(COL_USER_ID, userId);

    addField(COL_LOGIN_NAME, loginName);

    addField(COL_FULL_NAME, fullName);

    // Stored as the status's toString; if status is null, addField leaves the key absent.
    addField(COL_STATUS, status);

    addField(COL_SESSION_ID, sessionId);
  }



  @Override
  public AccountUserEditedExporter getLogWriter()
  {
    return new AccountUserEditedExporter();
  }



  public static class AccountUserEditedExporter extends AccountUserExporter
  {
    public AccountUserEditedExporter()
    {
      super();
    }
  }

}
