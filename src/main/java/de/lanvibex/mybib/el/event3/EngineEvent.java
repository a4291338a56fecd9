/*
 * Event subclass for engine events: it fixes the event source to ENGINE. Each getLogWriter call
 * returns a new EngineLogWriter, an Event.ExcelExporter subclass that subclasses can narrow
 * further.
 */
package de.lanvibex.mybib.el.event3;

import java.util.Date;

import de.lanvibex.mybib.el.event.EventId;
import de.lanvibex.mybib.el.event2.Event;

public class EngineEvent extends Event
{

    private static final long serialVersionUID = 1L;

    public static final String EVENT_SOURCE = "ENGINE";

    public EngineEvent(EventId id, Date eventDate, String type, String action, String description)
    {
        super(id, eventDate, type, EVENT_SOURCE, action, description);
    }

    @Override
    public EngineLogWriter getLogWriter()
    {
        return new EngineLogWriter();
    }

    public static class EngineLogWriter extends Event.ExcelExporter
    {
    }

}
