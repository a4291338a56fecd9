/*
 * Engine event whose action is always ENGINE_STARTUP, since both constructors pass ACTION_VALUE;
 * the short constructor also fixes the description to "engine startup". getLogWriter narrows the
 * return type to StartupLogWriter, which still extends EngineLogWriter, so code typed on
 * EngineEvent keeps working.
 */
package de.lanvibex.mybib.el.event3;

import java.util.Date;

import de.lanvibex.mybib.el.event.EventId;

public class StartupEvent extends EngineEvent
{

    private static final long serialVersionUID = 1L;

    public static final String ACTION_VALUE = "ENGINE_STARTUP";

    public StartupEvent(EventId id, Date eventDate, String type, String extra, String description)
    {
        super(id, eventDate, type, ACTION_VALUE, description);
    }

    public StartupEvent(EventId id, Date eventDate, String type)
    {
        super(id, eventDate, type, ACTION_VALUE, "engine startup");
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
