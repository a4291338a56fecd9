/*
 * Records the removal of a license as an event with source LICENSE and action LICENSE_REMOVED,
 * keeping the session and the registrar name as fields; export uses the inherited
 * LicenseLogWriter.
 */
package de.lanvibex.mybib.el.license2;

import de.lanvibex.mybib.el.event.EventId;
import de.lanvibex.mybib.el.identifier.ItemKey;

import java.util.Date;

/**
 * Log event for the removal of a license.
 */
public class LicenseRemovedEvent extends LicenseEvent {

    private static final long serialVersionUID = 1L;

    public static final String ACTION_VALUE = "LICENSE_REMOVED";

    /**
     * The fields argument is not used, so the action is always LICENSE_REMOVED.
     */
    public LicenseRemovedEvent(EventId id, Date timestamp, String user, String fields, String action) {
        super(id, timestamp, user, ACTION_VALUE, action);
    }

    public LicenseRemovedEvent(EventId id, Date timestamp, String user, ItemKey sessionId, String registrarName) {
        super(id, timestamp, user, ACTION_VALUE, "remove license, registrar: " + registrarName);
        addField("sessionId", sessionId);
        addField(COL_REGISTRAR_NAME, registrarName);
    }
	
    @Override
    public RemovedLogWriter getLogWriter() {
		return new RemovedLogWriter();
	}
    
    public static class RemovedLogWriter extends LicenseLogWriter {

    }

}
