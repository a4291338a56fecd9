/*
 * Records a host unregistration as a HOST event with action HOST_UNREGISTER. The detailed
 * constructor stores the session and node id as fields. HostUnregisterLogWriter adds only the node
 * id, both as a map entry and as one extra string cell after those written by the parent writer.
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

public class HostUnregisterEvent extends HostEvent {

	private static final long serialVersionUID = 1L;

	public static final String ACTION_VALUE = "HOST_UNREGISTER";

	///////////////////////////////////////////////////////////////////////////////
	//	Constructor
	///////////////////////////////////////////////////////////////////////////////
	
	public HostUnregisterEvent(EventId eventId, Date date, String type, String action, String message) {
		// The action argument is ignored and HOST_UNREGISTER is always passed on, so the action
		// cannot vary between instances.
		super(eventId, date, type, ACTION_VALUE, message);
	}

	public HostUnregisterEvent(EventId eventId, Date date, String type, ItemKey sessionId, NodeId nodeId) {
		// The message uses the node's string form, for example "unregister host, node: " followed
		// by nodeId, or "null" for a null node.
		super(eventId, date, type, ACTION_VALUE, "unregister host, node: " + nodeId);
		addField("sessionId", sessionId);
		addField(COL_NODE_ID, nodeId);
	}

	///////////////////////////////////////////////////////////////////////////////
	//	LogWriter
	///////////////////////////////////////////////////////////////////////////////

	@Override
	public HostUnregisterLogWriter getLogWriter() {
		return new HostUnregisterLogWriter();
	}
	
	public static class HostUnregisterLogWriter extends HostLogWriter {

		@Override
		public Map<String, String> toMap(Event event) {
			Map<String, String> rowMap = super.toMap(event);
			rowMap.put(COL_NODE_ID, event.getFields().get(COL_NODE_ID));
			return rowMap;
		}

		@Override
		public void writeRow(Event event, Workbook workbook, Row row, CellStyle stringStyle,
				CellStyle decimalStyle, CellStyle dateStyle, CellStyle timeStyle) {
			super.writeRow(event, workbook, row, stringStyle, decimalStyle, dateStyle, timeStyle);

			// Read after the parent has written its cells, so the node id goes into the first
			// column after them. With parent cells 0 to 3 the count is 4 and the node id lands in
			// column 4. This holds only if the parent leaves no gaps.
			int cellIndex = row.getPhysicalNumberOfCells();

			// NODE_ID
			Cell cell = row.createCell(cellIndex++);
			cell.setCellStyle(stringStyle);
			cell.setCellValue(event.getFields().get(COL_NODE_ID));
        }
	}
}
