/*
 * Records the deletion of a document as a JOURNAL event with action JOURNAL_DOCUMENT_DELETED.
 * Unlike the check-in event, it carries no counters or page count. The detailed constructor stores
 * session, document id, media number, title and identifier, and the writer passes straight through
 * to JournalLogWriter.
 */
package de.lanvibex.mybib.el.journal;

import de.lanvibex.mybib.el.event.EventId;
import de.lanvibex.mybib.el.event2.Event;
import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.identifier.ItemKey;

import java.util.Date;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;

public class DocumentDeletedEvent extends JournalEvent {

	private static final long serialVersionUID = 1L;

	public static final String ACTION_VALUE = "JOURNAL_DOCUMENT_DELETED";

	///////////////////////////////////////////////////////////////////////////////
	//	Constructor
	///////////////////////////////////////////////////////////////////////////////
	
	public DocumentDeletedEvent(EventId eventId, Date date, String type, String action, String message) {
		// Whatever action is passed, ACTION_VALUE is what reaches the parent.
		super(eventId, date, type, ACTION_VALUE, message);
	}

	public DocumentDeletedEvent(EventId eventId, Date date, String type, ItemKey sessionId, DocumentId documentId, String medianumber, String title, String identifier) {
		// For example, medianumber "M1" and title "T" give "Medianumber: M1, Title: T"; the
		// identifier goes only into the fields.
		super(eventId, date, type, ACTION_VALUE, "Medianumber: " + medianumber + ", Title: " + title);
		addField("sessionId", sessionId);
		// A null documentId throws NullPointerException here, because getId() is called before
		// anything is stored.
		addField(JournalEvent.COL_DOCUMENT_ID, documentId.getId());
	    addField(JournalEvent.COL_MEDIANUMBER, medianumber);
		addField(JournalEvent.COL_TITLE, title);
		addField(JournalEvent.COL_IDENTIFIER, identifier);
	}

	///////////////////////////////////////////////////////////////////////////////
	//	LogWriter
	///////////////////////////////////////////////////////////////////////////////

	@Override
	public DocumentDeletedLogWriter getLogWriter() {
		return new DocumentDeletedLogWriter();
	}
	
	/**
	 * Both overrides only call the parent, so this writer yields the same map and row as
	 * JournalLogWriter.
	 */
	public static class DocumentDeletedLogWriter extends JournalLogWriter {

		@Override
		public Map<String, String> toMap(Event event) {
			return super.toMap(event);
		}

		@Override
		public void writeRow(Event event, Workbook workbook, Row row, CellStyle stringStyle,
				CellStyle decimalStyle, CellStyle dateStyle, CellStyle timeStyle) {
			super.writeRow(event, workbook, row, stringStyle, decimalStyle, dateStyle, timeStyle);
        }
	}
}
