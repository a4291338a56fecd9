/*
 * Records the opening of a session as a SESSION event with action SESSION_OPENED, keeping the
 * node, the session and the host address as fields. Its writer runs the session writer first and
 * then adds the host address, so an exported row carries it after the session and node columns.
 */
package de.lanvibex.mybib.el.session;

import de.lanvibex.mybib.el.event.EventId;
import de.lanvibex.mybib.el.event2.Event;
import de.lanvibex.mybib.el.identifier.ItemKey;
import de.lanvibex.mybib.util.NodeId;

import java.util.Date;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Log event for the opening of a session.
 */
public class SessionOpenedEvent extends SessionEvent {

    private static final long serialVersionUID = 1L;

    public static final String ACTION_VALUE = "SESSION_OPENED";
    public static final String COL_HOST_ADDRESS = "host.address";

    /**
     * action is not used; ACTION_VALUE is always passed instead.
     */
    public SessionOpenedEvent(EventId id, Date timestamp, String type, String action, String message) {
        super(id, timestamp, type, ACTION_VALUE, message);
    }

    public SessionOpenedEvent(EventId id, Date timestamp, String type, NodeId nodeId, ItemKey sessionId, String hostAddress) {
        // The message names only the node and the session; the host address is stored only as a
        // field.
        super(id, timestamp, type, ACTION_VALUE, "open session, node: " + nodeId + ", session: " + sessionId, nodeId, sessionId);
        addField("sessionId", sessionId);
        addField(COL_NODE_ID, nodeId);
        addField(COL_HOST_ADDRESS, hostAddress);
    }

    @Override
    public SessionOpenedLogWriter getLogWriter() {
        return new SessionOpenedLogWriter();
    }

    public static class SessionOpenedLogWriter extends SessionLogWriter {
    	
        @Override
        public Map<String, String> toMap(Event event) {
            Map<String, String> map = super.toMap(event);
            map.put(COL_HOST_ADDRESS, event.getFields().get(COL_HOST_ADDRESS));
            return map;
        }
        
        @Override
        public void writeRow(Event event, Workbook wb, Row row, CellStyle stringStyle, 
    			CellStyle decimalStyle, CellStyle dateStyle, CellStyle timeStyle) {
    		super.writeRow(event, wb, row, stringStyle, decimalStyle, dateStyle, timeStyle);
            int col = 0;
            // The host address cell takes the next index after the two session writer columns, so
            // with five base cells it lands in column 7.
            col = row.getPhysicalNumberOfCells();
            Cell cell = row.createCell(col++);
            cell.setCellStyle(stringStyle);
    		cell.setCellValue(event.getFields().get(COL_HOST_ADDRESS));
    	}
        
    }

}
