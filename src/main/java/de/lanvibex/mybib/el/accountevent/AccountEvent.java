/*
 * Base for all account events: it fixes the event source to ACCOUNT and hands every other value
 * unchanged to Event.
 */
package de.lanvibex.mybib.el.accountevent;

import de.lanvibex.mybib.el.event.EventId;
import de.lanvibex.mybib.el.event2.Event;

import java.util.Date;

public class AccountEvent extends Event
{
  private static final long serialVersionUID = 1L;

  /**
   * Every AccountEvent constructor passes this as the source, so subclasses cannot choose another.
   */
  public static final String EVENT_SOURCE = "ACCOUNT";


  protected AccountEvent(EventId eventId, Date date, String type, String action, String description)
  {
    super(eventId, date, type, EVENT_SOURCE, action, description);
  }
}
