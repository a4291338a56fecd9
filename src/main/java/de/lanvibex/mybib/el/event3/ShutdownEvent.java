/*
 * Engine event whose action is always ENGINE_SHUTDOWN, since both constructors pass ACTION_VALUE;
 * the short constructor also fixes the description to "engine shutdown". getLogWriter narrows the
 * return type to ShutdownLogWriter, which still extends EngineLogWriter, so code typed on
 * EngineEvent keeps working.
 */
package de.lanvibex.mybib.el.event3;

import java.util.Date;

import de.lanvibex.mybib.el.event.EventId;

public class ShutdownEvent extends EngineEvent
{

    private static final long serialVersionUID = 1L;

    public static final String ACTION_VALUE = "ENGINE_SHUTDOWN";

    public ShutdownEvent(EventId id, Date eventDate, String type, String extra, String description)
    {
        super(id, eventDate, type, ACTION_VALUE, description);
    }

    public ShutdownEvent(EventId id, Date eventDate, String type)
    {
        super(id, eventDate, type, ACTION_VALUE, "engine shutdown");
    }

    @Override
    public ShutdownLogWriter getLogWriter()
    {
        return new ShutdownLogWriter();
    }

    public static class ShutdownLogWriter extends EngineEvent.EngineLogWriter
    {
    }
}
