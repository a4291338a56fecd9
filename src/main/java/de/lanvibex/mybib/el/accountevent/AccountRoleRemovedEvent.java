/*
 * Records that a role was removed. It keeps role id, role name, full name and session id as string
 * fields, and its exporter writes them through the shared role columns.
 */
package de.lanvibex.mybib.el.accountevent;

import de.lanvibex.mybib.el.account.RoleId;
import de.lanvibex.mybib.el.event.EventId;
import de.lanvibex.mybib.el.identifier.ItemKey;

import java.util.Date;

public class AccountRoleRemovedEvent extends AccountRoleEvent
{
  private static final long serialVersionUID = 1L;


  public static final String ACTION_VALUE = "ACCOUNT_ROLE_REMOVED";



  /**
   * The action recorded is always ACTION_VALUE, regardless of the action argument.
   */
  public AccountRoleRemovedEvent(EventId eventId, Date date, String type, String action, String description)
  {
    super(eventId, date, type, ACTION_VALUE, description);
  }



  public AccountRoleRemovedEvent(EventId eventId, Date date, String type, RoleId roleId, String roleName, String fullName, ItemKey sessionId)
  {
    // Example: a role id printing as R1 and session S9 yield "role removed, R1, session: S9". Null
    // arguments appear as null here and add no field.
    super(eventId, date, type, ACTION_VALUE, "role removed, " + roleId + ", session: " + sessionId);

    addField(COL_ROLE_ID, roleId);

    addField(COL_ROLE_NAME, roleName);

    addField(COL_FULL_NAME, fullName);

    addField(COL_SESSION_ID, sessionId);
  }



  @Override
  public AccountRoleRemovedExporter getLogWriter()
  {
    return new AccountRoleRemovedExporter();
  }



  public static class AccountRoleRemovedExporter extends AccountRoleExporter
  {
    public AccountRoleRemovedExporter()
    {
      super();
    }
  }
}
