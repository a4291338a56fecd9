/*
 * Base for license events: fixes the event source to LICENSE and supplies a writer that adds the
 * session and the registrar name to both the map form and the spreadsheet row of an event.
 * Subclasses pass their own action constant and reuse LicenseLogWriter without changes.
 */
package de.lanvibex.mybib.el.license2;

import de.lanvibex.mybib.el.event.EventId;
import de.lanvibex.mybib.el.event2.Event;

import java.util.Date;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;

public class LicenseEvent extends Event {

    private static final long serialVersionUID = 1L;

    public static final String EVENT_SOURCE = "LICENSE";
    public static final String COL_REGISTRAR_NAME = "registrarName";

    public LicenseEvent(EventId id, Date timestamp, String user, String fields, String action) {
		super(id, timestamp, user, EVENT_SOURCE, fields, action);
	}
    
    @Override
    public LicenseLogWriter getLogWriter() {
		return new LicenseLogWriter();
	}
    
    public static class LicenseLogWriter extends ExcelExporter {
    	
        @Override
        public Map<String, String> toMap(Event event) {
            Map<String, String> map = super.toMap(event);
            // Both values are read from the event's fields, and put replaces any entry the
            // superclass map already holds under the same key.
            map.put("sessionId", event.getFields().get("sessionId"));
            map.put(COL_REGISTRAR_NAME, event.getFields().get(COL_REGISTRAR_NAME));
            return map;
        }
        
        @Override
        public void writeRow(Event event, Workbook wb, Row row, CellStyle defaultCs, 
    			CellStyle labelCs, CellStyle valueCs, CellStyle dateCs) {
    		super.writeRow(event, wb, row, defaultCs, labelCs, valueCs, dateCs);
            int col = 0;
            // New cells start at the number of cells the superclass wrote, so that count must
            // equal the next free index: five cells in columns 0 to 4 put sessionId in 5 and
            // registrarName in 6. Only defaultCs is applied.
            col = row.getPhysicalNumberOfCells();
            Cell cell = row.createCell(col++);
            cell.setCellStyle(defaultCs);
    		cell.setCellValue(event.getFields().get("sessionId"));
            cell = row.createCell(col++);
            cell.setCellStyle(defaultCs);
    		cell.setCellValue(event.getFields().get(COL_REGISTRAR_NAME));
    	}
    }

}
