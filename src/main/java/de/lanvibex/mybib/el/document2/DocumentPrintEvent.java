/*
 * Records the printing of a page range of a document as a DOCUMENT_PRINT event and exports it to
 * Excel. The full constructor passes session, media number and title to DocumentEvent2, adds the
 * page bounds as the "from" and "to" fields, and embeds all values in the message. The nested
 * writer reads the fields back by key into the superclass's map and appends five cells after the
 * superclass's columns.
 */
package de.lanvibex.mybib.el.document2;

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
 * Generates an <code>Event</code> Object which logs the printing of a document
 */
public class DocumentPrintEvent extends DocumentEvent2 {

	private static final long serialVersionUID = 1L;

	/**
	 * Document print event type
	 */
	public static final String ACTION_VALUE = "DOCUMENT_PRINT";
	/**
	 * pages from / to
	 */
	public static final String COL_FROM = "from";

	/**
	 * Upper page bound paired with COL_FROM; nothing here checks that from is not greater than to.
	 */
	public static final String COL_TO = "to";

	/**
	 * Raw constructor: the action argument is ignored in favour of ACTION_VALUE and no fields are
	 * added.
	 */
	public DocumentPrintEvent(EventId eventId, Date date, String type, String action, String message) {
		super(eventId, date, type, ACTION_VALUE, message);
	}

	/**
	 * @param date
	 *                       time of the event
	 * @param type
	 *                       type of the event
	 * @param sessionId
	 *                       <code>ItemKey</code> of the session
	 */
	public DocumentPrintEvent(EventId eventId, Date date, String type, ItemKey sessionId, String mediaNumber,
			String title, int from, int to) {
		super(eventId, date, type, ACTION_VALUE, sessionId, mediaNumber,
				"session: " + sessionId + ", medianumber: " + mediaNumber + ", title: " + title + ", from: " + from
						+ ", to: " + to,
				title);
		addField("sessionId", sessionId);
		addField(COL_MEDIANUMBER, mediaNumber);
		addField(COL_TITLE, title);
		// The int bounds are boxed when passed to addField and come back from getFields as
		// strings.
		addField(COL_FROM, from);
		addField(COL_TO, to);
	}

	@Override
	public DocumentPrintLogWriter getLogWriter() {
		return new DocumentPrintLogWriter();
	}

	/**
	 * Excel exporter for print document events.
	 */
	public static class DocumentPrintLogWriter extends DocumentLogWriter {

		/**
		 * Adds the print keys on top of the superclass map, with the page bounds as their stored
		 * strings.
		 */
		@Override
		public Map<String, String> toMap(Event event) {
			Map<String, String> row = super.toMap(event);
			row.put("sessionId", event.getFields().get("sessionId"));
			row.put(COL_MEDIANUMBER, event.getFields().get(COL_MEDIANUMBER));
			row.put(COL_TITLE, event.getFields().get(COL_TITLE));
			row.put(COL_FROM, event.getFields().get(COL_FROM));
			row.put(COL_TO, event.getFields().get(COL_TO));
			return row;
		}

		@Override
		public void writeRow(Event event, Workbook workbook, Row row, CellStyle cellstyleString,
				CellStyle cellstyleDecimal, CellStyle cellstyleDate, CellStyle cellstyleTime) {
			super.writeRow(event, workbook, row, cellstyleString, cellstyleDecimal, cellstyleDate, cellstyleTime);
			// Columns follow the superclass's cells: with five base cells, session id, media
			// number and title take columns 5 to 7 in the string style, and from and to take 8 and
			// 9 in the decimal style.
			int cell = row.getPhysicalNumberOfCells();

			// sessionid
			Cell sessionIdCell = row.createCell(cell++);
			sessionIdCell.setCellStyle(cellstyleString);
			sessionIdCell.setCellValue(event.getFields().get("sessionId"));

			// medianumber
			Cell mediaCell = row.createCell(cell++);
			mediaCell.setCellStyle(cellstyleString);
			mediaCell.setCellValue(event.getFields().get(COL_MEDIANUMBER));

			// title
			Cell titleCell = row.createCell(cell++);
			titleCell.setCellStyle(cellstyleString);
			titleCell.setCellValue(event.getFields().get(COL_TITLE));

			// from
			Cell fromCell = row.createCell(cell++);
			fromCell.setCellStyle(cellstyleDecimal);
			fromCell.setCellValue(event.getFields().get(COL_FROM));

			// to
			Cell toCell = row.createCell(cell++);
			toCell.setCellStyle(cellstyleDecimal);
			toCell.setCellValue(event.getFields().get(COL_TO));

		}
	}

}
