/*
 * Records the addition of a license as an event with source LICENSE and action LICENSE_ADDED,
 * keeping the session and the registrar name as fields; export uses the writer inherited from
 * LicenseEvent unchanged.
 */
package de.lanvibex.mybib.el.license2;

import de.lanvibex.mybib.el.event.EventId;
import de.lanvibex.mybib.el.identifier.ItemKey;

import java.util.Date;

/**
 * Log event for the addition of a license.
 */
public class LicenseAddedEvent extends LicenseEvent {

    private static final long serialVersionUID = 1L;

    public static final String ACTION_VALUE = "LICENSE_ADDED";
    public static final String COL_REGISTRAR_NAME = "registrarName";

    /**
     * The fields argument is not used: ACTION_VALUE takes its place, and action is passed as the
     * last argument to LicenseEvent.
     */
    public LicenseAddedEvent(EventId id, Date timestamp, String user, String fields, String action) {
        super(id, timestamp, user, ACTION_VALUE, action);
    }

    public LicenseAddedEvent(EventId id, Date timestamp, String user, ItemKey sessionId, String registrarName) {
        super(id, timestamp, user, ACTION_VALUE, "add license, registrar: " + registrarName);
        addField("sessionId", sessionId);
        addField(COL_REGISTRAR_NAME, registrarName);
    }
	
    @Override
    public AddedLogWriter getLogWriter() {
		return new AddedLogWriter();
	}
    
    public static class AddedLogWriter extends LicenseLogWriter {

    }

}
