/*
 * Shared base for workstation group events. It defines the field keys for group id, name and
 * description, and its WorkstationGroupLogWriter exports them together with the session id.
 * Subclasses only fix the action and fill these fields. The writer reads the same keys back from
 * getFields(), so a value stored under any other key would not reach these columns.
 */
package de.lanvibex.mybib.el.audit;

import de.lanvibex.mybib.el.event.EventId;
import de.lanvibex.mybib.el.event2.Event;

import java.util.Date;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;

public class WorkstationGroupEvent extends HostEvent {

	private static final long serialVersionUID = 1L;

	public static final String COL_WORKSTATIONGROUP_ID = "groupId";
	public static final String COL_WORKSTATIONGROUP_NAME = "groupName";
	public static final String COL_WORKSTATIONGROUP_DESCRIPTION = "groupDescription";

	///////////////////////////////////////////////////////////////////////////////
	//	Constructor
	///////////////////////////////////////////////////////////////////////////////
	
	protected WorkstationGroupEvent(EventId eventId, Date date, String type, String action, String message) {
		// Protected, so only subclasses create instances; they pass their own action, and
		// HostEvent adds the HOST source.
		super(eventId, date, type, action, message);
	}

	///////////////////////////////////////////////////////////////////////////////
	//	LogWriter
	///////////////////////////////////////////////////////////////////////////////

	@Override
	public WorkstationGroupLogWriter getLogWriter() {
		return new WorkstationGroupLogWriter();
	}

	public static class WorkstationGroupLogWriter extends HostLogWriter {

		@Override
		public Map<String, String> toMap(Event event) {
			Map<String, String> rowMap = super.toMap(event);
			// The session id key is a literal here and must match the literal "sessionId" the
			// subclass constructors pass to addField.
			rowMap.put("sessionId", event.getFields().get("sessionId"));
			rowMap.put(COL_WORKSTATIONGROUP_ID, event.getFields().get(COL_WORKSTATIONGROUP_ID));
			rowMap.put(COL_WORKSTATIONGROUP_NAME, event.getFields().get(COL_WORKSTATIONGROUP_NAME));
			rowMap.put(COL_WORKSTATIONGROUP_DESCRIPTION, event.getFields().get(COL_WORKSTATIONGROUP_DESCRIPTION));
			return rowMap;
		}

		@Override
		public void writeRow(Event event, Workbook workbook, Row row, CellStyle stringStyle,
				CellStyle decimalStyle, CellStyle dateStyle, CellStyle timeStyle) {
			super.writeRow(event, workbook, row, stringStyle, decimalStyle, dateStyle, timeStyle);

			// Counted after super.writeRow, so the four group cells follow the parent's in the
			// same order as toMap. For example, if the parent filled columns 0 to 4, the session
			// id goes to column 5, the group id to 6, the name to 7 and the description to 8. This
			// holds only while the parent leaves no gaps.
			int cellIndex = row.getPhysicalNumberOfCells();

			// SESSION_ID
			Cell cell = row.createCell(cellIndex++);
			cell.setCellStyle(stringStyle);
			cell.setCellValue(event.getFields().get("sessionId"));

			// GROUP_ID
			cell = row.createCell(cellIndex++);
			cell.setCellStyle(stringStyle);
			cell.setCellValue(event.getFields().get(COL_WORKSTATIONGROUP_ID));
        	
			// GROUP_NAME
			cell = row.createCell(cellIndex++);
			cell.setCellStyle(stringStyle);
			cell.setCellValue(event.getFields().get(COL_WORKSTATIONGROUP_NAME));
        	
			// GROUP_DESCRIPTION
			cell = row.createCell(cellIndex++);
			cell.setCellStyle(stringStyle);
			cell.setCellValue(event.getFields().get(COL_WORKSTATIONGROUP_DESCRIPTION));
        }
	}
}
