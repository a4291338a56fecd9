/*
 * Records a document search as an event with source SEARCH and action SEARCH_DOCUMENT, keeping the
 * session and the query text as fields. SearchLogWriter adds these two fields to the exported map
 * and appends them as two text cells after the columns the base exporter writes.
 */
package de.lanvibex.mybib.el.search;

import de.lanvibex.mybib.el.event.EventId;
import de.lanvibex.mybib.el.event2.Event;
import de.lanvibex.mybib.el.identifier.ItemKey;

import java.util.Date;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Log event for a document search.
 */
public class SearchEvent extends Event {

    private static final long serialVersionUID = 1L;

    public static final String EVENT_SOURCE = "SEARCH";
    public static final String ACTION_VALUE = "SEARCH_DOCUMENT";
    public static final String COL_SEARCH_QUERY = "query";

    /**
     * The action argument is not used: the action is always SEARCH_DOCUMENT, and message is passed
     * on as given.
     */
    public SearchEvent(EventId id, Date timestamp, String type, String action, String message) {
        super(id, timestamp, type, EVENT_SOURCE, ACTION_VALUE, message);
    }

    public SearchEvent(EventId id, Date timestamp, String type, ItemKey sessionId, String query) {
        // The message wraps the query in single quotes, so a query of java yields text ending in
        // query: 'java', with the session key's string form before it.
        super(id, timestamp, type, EVENT_SOURCE, ACTION_VALUE, "session: " + sessionId + ", query: '" + query + "'");
        addField("sessionId", sessionId);
        addField(COL_SEARCH_QUERY, query);
    }
	
    @Override
    public SearchLogWriter getLogWriter() {
		return new SearchLogWriter();
	}
    
    public static class SearchLogWriter extends ExcelExporter {

        @Override
        public Map<String, String> toMap(Event event) {
            Map<String, String> map = super.toMap(event);
            map.put("sessionId", event.getFields().get("sessionId"));
            map.put(COL_SEARCH_QUERY, event.getFields().get(COL_SEARCH_QUERY));
            return map;
        }
        
        @Override
        public void writeRow(Event event, Workbook wb, Row row, CellStyle stringStyle, 
    			CellStyle decimalStyle, CellStyle dateStyle, CellStyle timeStyle) {
    		super.writeRow(event, wb, row, stringStyle, decimalStyle, dateStyle, timeStyle);
            int col = 0;
            // Appending starts at the physical cell count, which is the next free column only if
            // the base row has no gaps; both new cells use stringStyle.
            col = row.getPhysicalNumberOfCells();
            Cell cell = row.createCell(col++);
            cell.setCellStyle(stringStyle);
    		cell.setCellValue(event.getFields().get("sessionId"));
            cell = row.createCell(col++);
            cell.setCellStyle(stringStyle);
    		cell.setCellValue(event.getFields().get(COL_SEARCH_QUERY));
    	}
    }

}
