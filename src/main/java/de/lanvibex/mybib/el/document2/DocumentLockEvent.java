/*
 * Records the locking of a document entity as a DOCUMENT_LOCK event and exports it to Excel. The
 * full constructor builds a readable message, passes session, media number and title up to
 * DocumentEvent2, and stores the locked entity under "objectId". The nested writer then reads
 * these fields back by key, adds them to the superclass's map and appends four string-styled cells
 * after the superclass's columns.
 */
package de.lanvibex.mybib.el.document2;

import de.lanvibex.mybib.el.event.EventId;
import de.lanvibex.mybib.el.event2.Event;
import de.lanvibex.mybib.el.identifier.ItemKey;
import de.lanvibex.mybib.repository.BaseEntity;

import java.util.Date;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Generates an <code>Event</code> Object which logs the locking of a given entity
 */
public class DocumentLockEvent extends DocumentEvent2 {

	private static final long serialVersionUID = 1L;

	/**
	 * Document lock event type
	 */
	public static final String ACTION_VALUE = "DOCUMENT_LOCK";
	/**
	 * locked entity's id
	 */
	public static final String COL_OBJECT_ID = "objectId";

	/**
	 * Raw constructor: the action argument is ignored and ACTION_VALUE is passed instead, and no
	 * fields are added.
	 */
	public DocumentLockEvent(EventId eventId, Date date, String type, String action, String message) {
		super(eventId, date, type, ACTION_VALUE, message);
	}

	/**
	 * @param date
	 *                       time of the event
	 * @param type
	 *                       type of the event
	 * @param sessionId
	 *                       <code>ItemKey</code> of the session
	 * @param objectReference
	 *                       the locked entity
	 */
	public DocumentLockEvent(EventId eventId, Date date, String type, ItemKey sessionId, BaseEntity objectReference,
			String mediaNumber, String title) {
		super(eventId, date, type, ACTION_VALUE, sessionId, mediaNumber,
				"lock document" + ", session: " + sessionId + ", document: " + objectReference
						+ ", medianumber: " + mediaNumber + ", title: " + title,
				title);
		// sessionId, medianumber and title were already passed to the superclass constructor,
		// which adds them as fields; objectId is the only key this constructor adds that the
		// superclass does not.
		addField("sessionId", sessionId);
		addField(COL_OBJECT_ID, objectReference);
		addField(de.lanvibex.mybib.el.document2.DocumentEvent2.COL_MEDIANUMBER, mediaNumber);
		addField(de.lanvibex.mybib.el.document2.DocumentEvent2.COL_TITLE, title);
	}

	@Override
	public DocumentLockLogWriter getLogWriter() {
		return new DocumentLockLogWriter();
	}

	/**
	 * Excel exporter for lock document events.
	 */
	public static class DocumentLockLogWriter extends DocumentLogWriter {

		@Override
		public Map<String, String> toMap(Event event) {
			// Starts from the superclass map and puts the four lock keys on top of it, each value
			// taken as stored in the event's fields.
			Map<String, String> map = super.toMap(event);
			map.put("sessionId", event.getFields().get("sessionId"));
			map.put(COL_OBJECT_ID, event.getFields().get(COL_OBJECT_ID));
			map.put(de.lanvibex.mybib.el.document2.DocumentEvent2.COL_MEDIANUMBER,
					event.getFields().get(de.lanvibex.mybib.el.document2.DocumentEvent2.COL_MEDIANUMBER));
			map.put(de.lanvibex.mybib.el.document2.DocumentEvent2.COL_TITLE,
					event.getFields().get(de.lanvibex.mybib.el.document2.DocumentEvent2.COL_TITLE));
			return map;
		}

		@Override
		public void writeRow(Event event, Workbook workbook, Row row, CellStyle cellstyleString,
				CellStyle cellstyleDecimal, CellStyle cellstyleDate, CellStyle cellstyleTime) {
			super.writeRow(event, workbook, row, cellstyleString, cellstyleDecimal, cellstyleDate, cellstyleTime);
			// New cells go after those the superclass wrote, which is the next free column only if
			// those cells sit contiguously from column 0; with five base cells, session id lands
			// in column 5, object id in 6, media number in 7 and title in 8.
			int cell = row.getPhysicalNumberOfCells();

			// Session id
			Cell sessionIdCell = row.createCell(cell++);
			sessionIdCell.setCellStyle(cellstyleString);
			sessionIdCell.setCellValue(event.getFields().get("sessionId"));

			// object id
			Cell objectIdCell = row.createCell(cell++);
			objectIdCell.setCellStyle(cellstyleString);
			objectIdCell.setCellValue(event.getFields().get(COL_OBJECT_ID));

			// medianumber
			Cell mediaCell = row.createCell(cell++);
			mediaCell.setCellStyle(cellstyleString);
			mediaCell.setCellValue(
					event.getFields().get(de.lanvibex.mybib.el.document2.DocumentEvent2.COL_MEDIANUMBER));

			// title
			Cell titleCell = row.createCell(cell++);
			titleCell.setCellStyle(cellstyleString);
			titleCell.setCellValue(
					event.getFields().get(de.lanvibex.mybib.el.document2.DocumentEvent2.COL_TITLE));
		}

	}
}
