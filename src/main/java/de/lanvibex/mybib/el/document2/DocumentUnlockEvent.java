/*
 * Records the unlocking of a document entity as a DOCUMENT_UNLOCK event and exports it to Excel,
 * mirroring the lock event. The full constructor passes session, media number and title to
 * DocumentEvent2 and stores the unlocked entity under "objectId". The nested writer reads these
 * fields by key into the superclass's map and appends four string-styled cells.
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
 * Generates an <code>Event</code> Object which logs the unlocking of a given entity
 */
public class DocumentUnlockEvent extends DocumentEvent2 {

	private static final long serialVersionUID = 1L;

	/**
	 * Document unlock event type
	 */
	public static final String ACTION_VALUE = "DOCUMENT_UNLOCK";
	/**
	 * unlocked entity id
	 */
	public static final String COL_OBJECT_ID = "objectId";

	/**
	 * Raw constructor: ACTION_VALUE replaces the action argument and no fields are added.
	 */
	public DocumentUnlockEvent(EventId eventId, Date date, String type, String action, String message) {
		super(eventId, date, type, ACTION_VALUE, message);
	}

	/**
	 * @param eventId
	 *                    <code>EventId</code> of the unlock event.
	 * @param date
	 *                    time of the event
	 * @param type
	 *                    type of the event
	 * @param document
	 *                    the unlocked entity
	 * @param sessionId
	 *                    <code>ItemKey</code> of the session
	 */
	public DocumentUnlockEvent(EventId eventId, Date date, String type, ItemKey sessionId, BaseEntity document,
			String mediaNumber, String title) {
		super(eventId, date, type, ACTION_VALUE, sessionId, mediaNumber,
				"unlock document" + ", session: " + sessionId + ", document: " + document + ", medianumber: "
						+ mediaNumber + ", title: " + title,
				title);
		addField("sessionId", sessionId);
		// The entity goes into the same "objectId" key the lock event uses, so lock and unlock
		// maps share that key; sessionId, medianumber and title were also passed to the
		// superclass, which adds them as fields too.
		addField(COL_OBJECT_ID, document);
		addField(COL_MEDIANUMBER, mediaNumber);
		addField(COL_TITLE, title);
	}

	@Override
	public DocumentUnlockLogWriter getLogWriter() {
		return new DocumentUnlockLogWriter();
	}

	/**
	 * Excel exporter for unlock document events.
	 */
	public static class DocumentUnlockLogWriter extends DocumentLogWriter {

		@Override
		public Map<String, String> toMap(Event event) {
			// Extends the superclass map with the four unlock keys, taking each value as stored in
			// the event's fields.
			Map<String, String> row = super.toMap(event);
			row.put("sessionId", event.getFields().get("sessionId"));
			row.put(COL_OBJECT_ID, event.getFields().get(COL_OBJECT_ID));
			row.put(COL_MEDIANUMBER, event.getFields().get(COL_MEDIANUMBER));
			row.put(COL_TITLE, event.getFields().get(COL_TITLE));
			return row;
		}

		@Override
		public void writeRow(Event event, Workbook workbook, Row row, CellStyle cellstyleString,
				CellStyle cellstyleDecimal, CellStyle cellstyleDate, CellStyle cellstyleTime) {
			super.writeRow(event, workbook, row, cellstyleString, cellstyleDecimal, cellstyleDate, cellstyleTime);
			// Cells are appended from the count of cells already in the row, which matches the
			// next free column only if the superclass filled columns from 0 without gaps; with
			// five base cells, the title ends in column 8.
			int cell = row.getPhysicalNumberOfCells();

			// SessionId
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
			mediaCell.setCellValue(event.getFields().get(COL_MEDIANUMBER));

			// title
			Cell titleCell = row.createCell(cell++);
			titleCell.setCellStyle(cellstyleString);
			titleCell.setCellValue(event.getFields().get(COL_TITLE));
		}

	}
}
