/*
 * Records that a user group was removed. It stores group id, group name, group description and
 * session id as string fields, and its exporter writes them through the shared group columns.
 */
package de.lanvibex.mybib.el.accountevent;

import de.lanvibex.mybib.el.account.UserGroupId;
import de.lanvibex.mybib.el.event.EventId;
import de.lanvibex.mybib.el.identifier.ItemKey;

import java.util.Date;

public class AccountUserGroupRemovedEvent extends AccountUserGroupEvent
{
  private static final long serialVersionUID = 1L;


  public static final String ACTION_VALUE = "ACCOUNT_UESRGROUP_REMOVED";



  /**
   * Whatever action is passed, ACTION_VALUE is what gets recorded.
   */
  public AccountUserGroupRemovedEvent(EventId eventId, Date date, String type, String action, String description)
  {
    super(eventId, date, type, ACTION_VALUE, description);
  }



  public AccountUserGroupRemovedEvent(EventId eventId, Date date, String type, UserGroupId groupId, String groupName, String groupDescription, ItemKey sessionId)
  {
    // Example: a group id printing as G2 and session S9 give "usergroup removed, G2, session: S9".
    // Null values show as null here but add no fields.
    super(eventId, date, type, ACTION_VALUE, "usergroup removed, " + groupId + ", session: " + sessionId);

    addField(COL_USERGROUP_ID, groupId);

    addField(COL_USERGROUP_NAME, groupName);

    addField(COL_USERGROUP_DESCRIPTION, groupDescription);

    // The session id is added last; getSessionId in Event reads it back from the field map.
    addField(COL_SESSION_ID, sessionId);
  }


  @Override
  public AccountUserGroupRemovedExporter getLogWriter()
  {
    return new AccountUserGroupRemovedExporter();
  }



  public static class AccountUserGroupRemovedExporter extends AccountUserGroupExporter
  {
    public AccountUserGroupRemovedExporter()
    {
      super();
    }
  }
}
