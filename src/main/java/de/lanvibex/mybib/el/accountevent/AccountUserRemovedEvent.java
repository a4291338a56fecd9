/*
 * Records that a user was removed. It stores user id, login name, full name and session id but
 * takes no status, so this event has no status field and toMap leaves the status key out.
 */
package de.lanvibex.mybib.el.accountevent;

import de.lanvibex.mybib.el.account.UserId;
import de.lanvibex.mybib.el.event.EventId;
import de.lanvibex.mybib.el.identifier.ItemKey;

import java.util.Date;

public class AccountUserRemovedEvent extends AccountUserEvent
{
  private static final long serialVersionUID = 1L;


  public static final String ACTION_VALUE = "ACCOUNT_USER_REMOVED";



  /**
   * The stored action is ACTION_VALUE, whatever is passed as action.
   */
  public AccountUserRemovedEvent(EventId eventId, Date date, String type, String action, String description)
  {
    super(eventId, date, type, ACTION_VALUE, description);
  }



  public AccountUserRemovedEvent(EventId eventId, Date date, String type, UserId userId, String loginName, String fullName, ItemKey sessionId)
  {
    // Example: a user id printing as U7 and session S9 give "user removed, U7, session: S9". A
    // null value prints null and is not stored as a field.
    super(eventId, date, type, ACTION_VALUE, "user removed, " + userId + ", session: " + sessionId);

    addField(COL_USER_ID, userId);

    addField(COL_LOGIN_NAME, loginName);

    addField(COL_FULL_NAME, fullName);

    addField(COL_SESSION_ID, sessionId);
  }



  @Override
  public AccountUserRemovedExporter getLogWriter()
  {
    return new AccountUserRemovedExporter();
  }



  public static class AccountUserRemovedExporter extends AccountUserExporter
  {
    public AccountUserRemovedExporter()
    {
      super();
    }
  }
}
