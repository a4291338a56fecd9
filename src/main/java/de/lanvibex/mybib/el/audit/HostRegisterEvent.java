/*
 * Records a host registration as a HOST event with action HOST_REGISTER and exports it with two
 * extra columns. The detailed constructor stores session, node and address as fields.
 * HostRegisterLogWriter reads the node and address back from getFields() and adds them to the map
 * form. It also appends them to the spreadsheet row, after the cells the parent writer has already
 * filled. The session id is stored as a field but gets no column from this writer.
 */
package de.lanvibex.mybib.el.audit;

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

public class HostRegisterEvent extends HostEvent {

	private static final long serialVersionUID = 1L;

	public static final String ACTION_VALUE = "HOST_REGISTER";

	public static final String COL_HOST_ADDRESS = "host.address";

	///////////////////////////////////////////////////////////////////////////////
	//	Constructor
	///////////////////////////////////////////////////////////////////////////////
	
	public HostRegisterEvent(EventId eventId, Date date, String type, String action, String message) {
		// The action argument is not used; ACTION_VALUE is always passed, so every instance
		// carries HOST_REGISTER whatever action is given.
		super(eventId, date, type, ACTION_VALUE, message);
	}

	public HostRegisterEvent(EventId eventId, Date date, String type, ItemKey sessionId, NodeId nodeId, String hostAddress) {
		// The node id is joined into the message by string concatenation, so a null node gives
		// "register host, node: null".
		super(eventId, date, type, ACTION_VALUE, "register host, node: " + nodeId);
		addField("sessionId", sessionId);
		addField(COL_NODE_ID, nodeId);
		addField(COL_HOST_ADDRESS, hostAddress);
	}

	///////////////////////////////////////////////////////////////////////////////
	//	LogWriter
	///////////////////////////////////////////////////////////////////////////////

	@Override
	public HostRegisterLogWriter getLogWriter() {
		return new HostRegisterLogWriter();
	}
	
	public static class HostRegisterLogWriter extends HostLogWriter {

		@Override
		public Map<String, String> toMap(Event event) {
			Map<String, String> rowMap = super.toMap(event);
			// put replaces any entry the parent map already holds under the same key, and the
			// column order here matches writeRow.
			rowMap.put(COL_NODE_ID, event.getFields().get(COL_NODE_ID));
			rowMap.put(COL_HOST_ADDRESS, event.getFields().get(COL_HOST_ADDRESS));
			return rowMap;
		}

		@Override
		public void writeRow(Event event, Workbook workbook, Row row, CellStyle stringStyle,
				CellStyle decimalStyle, CellStyle dateStyle, CellStyle timeStyle) {
			super.writeRow(event, workbook, row, stringStyle, decimalStyle, dateStyle, timeStyle);

			// The count is read only after super.writeRow, so the new cells follow the parent's.
			// It equals the next free column only while those cells run without gaps from column
			// 0. For example, parent cells 0 to 4 give 5, so the node id lands in column 5 and the
			// address in column 6.
			int cellIndex = row.getPhysicalNumberOfCells();

			// NODE_ID
			Cell cell = row.createCell(cellIndex++);
			cell.setCellStyle(stringStyle);
			cell.setCellValue(event.getFields().get(COL_NODE_ID));
        	
			// HOST_ADDRESS
			cell = row.createCell(cellIndex++);
			cell.setCellStyle(stringStyle);
			cell.setCellValue(event.getFields().get(COL_HOST_ADDRESS));
        }
	}
}
