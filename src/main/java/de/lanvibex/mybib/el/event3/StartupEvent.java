package de.lanvibex.mybib.el.event3;

import java.util.Date;

import de.lanvibex.mybib.el.event.EventId;

public class StartupEvent extends EngineEvent
{

    private static final long serialVersionUID = 1L;

    public static final String ACTION_VALUE = "ENGINE_STARTUP";

    public StartupEvent(EventId id, Date eventDate, String eventUser, String extra, String description)
    {
        super(id, eventDate, eventUser, ACTION_VALUE, description);
    }

    public StartupEvent(EventId id, Date eventDate, String description)
    {
        super(id, eventDate, description, ACTION_VALUE, "engine startup");
    }

    @Override
    public StartupLogWriter getLogWriter()
    {
        return new StartupLogWriter();
    }

    public static class StartupLogWriter extends EngineEvent.EngineLogWriter
    {
    }
}
