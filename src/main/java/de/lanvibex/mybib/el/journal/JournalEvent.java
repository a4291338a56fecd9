/*
 * Base for events whose source is always "JOURNAL": both constructors pass EVENT_SOURCE to Event.
 * The COL_ constants name the field keys that the document subclasses fill. JournalLogWriter
 * overrides toMap and writeRow only to call the inherited Excel export, so it adds no columns of
 * its own for these fields.
 */
package de.lanvibex.mybib.el.journal;

import de.lanvibex.mybib.el.event.EventId;
import de.lanvibex.mybib.el.event2.Event;
import de.lanvibex.mybib.el.identifier.ItemKey;

import java.util.Date;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Source = JOURNAL
 */
public class JournalEvent extends Event {

	private static final long serialVersionUID = 1L;

	public static final String EVENT_SOURCE = "JOURNAL";

	/**
	 * Keys under which subclasses store document data with addField; the same strings are what a
	 * writer would look up in getFields().
	 */
	public static final String COL_DOCUMENT_ID = "documentId";
	public static final String COL_MEDIANUMBER = "medianumber";
	public static final String COL_IDENTIFIER = "identifier";
	public static final String COL_TITLE = "title";
	public static final String COL_PAGES = "pages";
	public static final String COL_COPY_COUNTER = "copyCounter";
	public static final String COL_VIEW_COUNTER = "viewCounter";
	public static final String COL_PRINT_COUNTER = "printCounter";

	///////////////////////////////////////////////////////////////////////////////
	//	Constructor
	///////////////////////////////////////////////////////////////////////////////
	
	public JournalEvent(EventId eventId, Date date, String type, String action, String message) {
		super(eventId, date, type, EVENT_SOURCE, action, message);
	}

	/**
	 * A variant that also records the session id under the literal key "sessionId", the same key
	 * the subclasses pass to addField.
	 */
	public JournalEvent(EventId eventId, Date date, String type, String action, String message, ItemKey sessionId) {
		super(eventId, date, type, EVENT_SOURCE, action, message);
		addField("sessionId", sessionId);
	}

	///////////////////////////////////////////////////////////////////////////////
	//	LogWriter
	///////////////////////////////////////////////////////////////////////////////

	@Override
	public JournalLogWriter getLogWriter() {
		return new JournalLogWriter();
	}
	
	/**
	 * Every document writer in this package extends this class and only delegates, so changing
	 * these two methods changes the export of all of them.
	 */
	public static class JournalLogWriter extends Event.ExcelExporter {

		@Override
		public Map<String, String> toMap(Event event) {
			return super.toMap(event);
		}
		
		@Override
		public void writeRow(Event event, Workbook workbook, Row row, CellStyle stringStyle, CellStyle decimalStyle, CellStyle dateStyle, CellStyle timeStyle) {
			super.writeRow(event, workbook, row, stringStyle, decimalStyle, dateStyle, timeStyle);
		}
	}
	
}
