/*
 * Records that a role was added. It stores role id, role name, full name and session id as string
 * fields, and its exporter writes them out through the AccountRoleExporter logic.
 */
package de.lanvibex.mybib.el.accountevent;

import de.lanvibex.mybib.el.account.RoleId;
import de.lanvibex.mybib.el.event.EventId;
import de.lanvibex.mybib.el.identifier.ItemKey;

import java.util.Date;

public class AccountRoleAddedEvent extends AccountRoleEvent
{
  private static final long serialVersionUID = 1L;


  public static final String ACTION_VALUE = "ACCOUNT_ROLE_ADDED";



  /**
   * The stored action is always ACTION_VALUE, whatever is passed as action.
   */
  public AccountRoleAddedEvent(EventId eventId, Date date, String type, String action, String description)
  {
    super(eventId, date, type, ACTION_VALUE, description);
  }



  public AccountRoleAddedEvent(EventId eventId, Date date, String type, RoleId roleId, String roleName, String fullName, ItemKey sessionId)
  {
    // Example: a role id printing as R1 and session S9 give "role added, R1, session: S9". A null
    // session prints as null in the text, but addField stores no field for it.
    super(eventId, date, type, ACTION_VALUE, "role added, " + roleId + ", session: " + sessionId);

    addField(COL_ROLE_ID, roleId);

    addField(COL_ROLE_NAME, roleName);

    addField(COL_FULL_NAME, fullName);

    addField(COL_SESSION_ID, sessionId);
  }



  @Override
  public AccountRoleAddedExporter getLogWriter()
  {
    return new AccountRoleAddedExporter();
  }



  public static class AccountRoleAddedExporter extends AccountRoleExporter
  {
    public AccountRoleAddedExporter()
    {
      super();
    }
  }
}
