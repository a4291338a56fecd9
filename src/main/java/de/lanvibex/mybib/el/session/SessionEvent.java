/*
 * Base for session events: fixes the event source to SESSION, and its second constructor stores
 * the node and the session as fields. SessionLogWriter exports these two fields in the map and as
 * two text cells after the base exporter's columns. Subclass writers call it first and then add
 * their own columns.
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
 * Log event for opening or closing a session.
 */
public class SessionEvent extends Event {

    private static final long serialVersionUID = 1L;

    public static final String EVENT_SOURCE = "SESSION";
    public static final String COL_NODE_ID = "nodeId";

    /**
     * Adds no node or session fields, so both writer methods read whatever getFields returns for
     * those keys.
     */
    public SessionEvent(EventId id, Date timestamp, String type, String action, String message) {
		super(id, timestamp, type, EVENT_SOURCE, action, message);
	}
    
    public SessionEvent(EventId id, Date timestamp, String type, String action, String message, NodeId nodeId, ItemKey sessionId) {
		super(id, timestamp, type, EVENT_SOURCE, action, message);
        addField(COL_NODE_ID, nodeId);
        addField("sessionId", sessionId);
	}
	
    @Override
    public SessionLogWriter getLogWriter() {
		return new SessionLogWriter();
	}
	
    public static class SessionLogWriter extends ExcelExporter {

        @Override
        public Map<String, String> toMap(Event event) {
            Map<String, String> map = super.toMap(event);
            map.put("sessionId", event.getFields().get("sessionId"));
            map.put(COL_NODE_ID, event.getFields().get(COL_NODE_ID));
            return map;
        }
        
        @Override
        public void writeRow(Event event, Workbook wb, Row row, CellStyle stringStyle, 
        		CellStyle decimalStyle, CellStyle dateStyle, CellStyle timeStyle) {
        	super.writeRow(event, wb, row, stringStyle, decimalStyle, dateStyle, timeStyle);
            int col = 0;
            // Columns follow the physical cell count: if the base wrote columns 0 to 4, sessionId
            // lands in 5 and nodeId in 6, and SessionOpenedLogWriter relies on this when it
            // appends after them.
            col = row.getPhysicalNumberOfCells();
            Cell cell = row.createCell(col++);
            cell.setCellStyle(stringStyle);
    		cell.setCellValue(event.getFields().get("sessionId"));
            cell = row.createCell(col++);
            cell.setCellStyle(stringStyle);
    		cell.setCellValue(event.getFields().get(COL_NODE_ID));
        }
    }

}
