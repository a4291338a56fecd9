/*
 * Small stand-in of the MyBib eL server, which can't be had: the service "eventservice".
 * logEvent prints the event and keeps it (in the order logged) for whoever runs the stand-in.
 */
package de.lanvibex.mybib.standin;

import de.lanvibex.mybib.el.event2.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StandinEventService
{
  /** The events logged since the stand-in started. */
  public static final List<Event> LOGGED = Collections.synchronizedList(new ArrayList<Event>());

  public void logEvent(Event event)
  {
    StandinServer.SessionState session = StandinServer.currentSession();
    System.out.println("[event] " + event.getClass().getSimpleName() + " " + event.getDate() + " type=" + event.getType()
        + " source=" + event.getSource() + " action=" + event.getAction() + " description=" + event.getDescription()
        + " session=" + (session == null ? event.getSessionId() : session.key + " user=" + session.userId)
        + " fields=" + event.getFields());
    LOGGED.add(event);
  }
}
