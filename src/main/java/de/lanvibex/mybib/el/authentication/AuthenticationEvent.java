package de.lanvibex.mybib.el.authentication;

import de.lanvibex.mybib.el.event.EventId;
import de.lanvibex.mybib.el.event2.Event;

import java.util.Date;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Event base class for login / logout processes. Appends standard fields to those from superclass.
 */
public class AuthenticationEvent extends Event {

	private static final long serialVersionUID = 1L;
	/**
	 * Authentication account event source
	 */
	public static final String EVENT_SOURCE = "AUTHENTICATION";
	/**
	 * Authentication account user id event parameter
	 */
	public static final String COL_USER_ID = "userId";
	/**
	 * Authentication account login name event parameter
	 */
	public static final String COL_LOGIN_NAME = "loginName";

	/**
	 * Source is always EVENT_SOURCE. Callers choose only type, action and message.
	 */
	public AuthenticationEvent(EventId eventId, Date date, String type, String action, String message) {
		super(eventId, date, type, EVENT_SOURCE, action, message);
	}

	/**
	 * Gets an Log writer as excel exporter.
	 * 
	 * @return the log writer as excel exporter
	 */
	@Override
	public AuthenticationLogWriter getLogWriter() {
		return new AuthenticationLogWriter();
	}

	/**
	 * Excel exporter for all Authentication events.
	 */
	public static class AuthenticationLogWriter extends ExcelExporter {

		/**
		 * The keys read here must match those set by LoginEvent and LogoutEvent. "sessionId" has
		 * no constant, so the literal must be spelled the same everywhere. A new field needs
		 * adding here and in writeRow.
		 */
		@Override
		public Map<String, String> toMap(Event event) {
			Map<String, String> row = super.toMap(event);
			row.put("sessionId", event.getFields().get("sessionId"));
			row.put(COL_USER_ID, event.getFields().get(COL_USER_ID));
			row.put(COL_LOGIN_NAME, event.getFields().get(COL_LOGIN_NAME));
			return row;
		}

		@Override
		public void writeRow(Event event, Workbook workbook, Row row, CellStyle cellstyleString,
				CellStyle cellstyleDecimal, CellStyle cellstyleDate, CellStyle cellstyleTime) {
			// The superclass columns come first. These three follow them in the fixed order
			// session id, user id, login name.
			super.writeRow(event, workbook, row, cellstyleString, cellstyleDecimal, cellstyleDate, cellstyleTime);
			// The next column is the count of cells the superclass created. This assumes it left
			// no gaps; a skipped cell would make this index collide with one of its columns.
			int cell = row.getPhysicalNumberOfCells();

			// session id
			Cell cellInstance = row.createCell(cell++);
			cellInstance.setCellStyle(cellstyleString);
			cellInstance.setCellValue(
					event.getFields().get("sessionId"));

			// user id
			cellInstance = row.createCell(cell++);
			cellInstance.setCellStyle(cellstyleString);
			cellInstance.setCellValue(event.getFields().get(COL_USER_ID));

			// login name
			cellInstance = row.createCell(cell++);
			cellInstance.setCellStyle(cellstyleString);
			cellInstance.setCellValue(event.getFields().get(COL_LOGIN_NAME));
		}

	}

}
