/*
 * Records a session timeout as a SESSION event with action SESSION_TIMEOUT, keeping node and
 * session as fields; export uses the plain session writer.
 */
package de.lanvibex.mybib.el.session;

import de.lanvibex.mybib.el.event.EventId;
import de.lanvibex.mybib.el.identifier.ItemKey;
import de.lanvibex.mybib.util.NodeId;

import java.util.Date;

/**
 * Log event for the timeout of a session.
 */
public class SessionTimeoutEvent extends SessionEvent {

    private static final long serialVersionUID = 1L;

    public static final String ACTION_VALUE = "SESSION_TIMEOUT";

    public SessionTimeoutEvent(EventId id, Date timestamp, String type, String action, String message) {
        super(id, timestamp, type, ACTION_VALUE, message);
    }

    /**
     * The parameter order is sessionId then nodeId, the reverse of SessionClosedEvent, but the
     * message still names the node first.
     */
    public SessionTimeoutEvent(EventId id, Date timestamp, String type, ItemKey sessionId, NodeId nodeId) {
        super(id, timestamp, type, ACTION_VALUE, "session timeout, node: " + nodeId + ", session: " + sessionId, nodeId, sessionId);
        addField("sessionId", sessionId);
        addField(COL_NODE_ID, nodeId);
    }
    
    @Override
    public SessionTimeoutLogWriter getLogWriter() {
		return new SessionTimeoutLogWriter();
	}

    public static class SessionTimeoutLogWriter extends SessionLogWriter {

    }

}
