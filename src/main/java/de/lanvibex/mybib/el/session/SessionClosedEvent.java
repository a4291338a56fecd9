/*
 * Records the closing of a session as an event with source SESSION and action SESSION_CLOSED,
 * keeping node and session as fields; export uses the plain session writer.
 */
package de.lanvibex.mybib.el.session;

import de.lanvibex.mybib.el.event.EventId;
import de.lanvibex.mybib.el.identifier.ItemKey;
import de.lanvibex.mybib.util.NodeId;

import java.util.Date;

/**
 * Log event for the closure of a session.
 */
public class SessionClosedEvent extends SessionEvent {

    private static final long serialVersionUID = 1L;

    public static final String ACTION_VALUE = "SESSION_CLOSED";

    /**
     * The action argument is ignored, so every event built here carries SESSION_CLOSED, with
     * message kept as given.
     */
    public SessionClosedEvent(EventId id, Date timestamp, String type, String action, String message) {
        super(id, timestamp, type, ACTION_VALUE, message);
    }

    public SessionClosedEvent(EventId id, Date timestamp, String type, NodeId nodeId, ItemKey sessionId) {
        super(id, timestamp, type, ACTION_VALUE, "close session, node: " + nodeId + ", session: " + sessionId, nodeId, sessionId);
        addField("sessionId", sessionId);
        addField(COL_NODE_ID, nodeId);
    }
    
    @Override
    public SessionClosedLogWriter getLogWriter() {
		return new SessionClosedLogWriter();
	}
    
    public static class SessionClosedLogWriter extends SessionLogWriter {

    }

}
