/*
 * Small stand-in of the MyBib eL server, which can't be had: the service "eventservice".
 * logEvent prints the event.
 */
package de.lanvibex.mybib.standin;

import de.lanvibex.mybib.el.event2.Event;

public class StandinEventService
{
  public void logEvent(Event event)
  {
    StandinServer.SessionState session = StandinServer.currentSession();
    System.out.println("[event] " + event.getClass().getSimpleName() + " " + event.getDate() + " type=" + event.getType()
        + " source=" + event.getSource() + " action=" + event.getAction() + " description=" + event.getDescription()
        + " session=" + (session == null ? event.getSessionId() : session.key + " user=" + session.userId)
        + " fields=" + event.getFields());
  }
}
