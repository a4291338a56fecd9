/*
 * Base for document events: it fixes the event source to "DOCUMENT" and, in its full constructor,
 * stores session, media number and title as event fields that subclass Excel writers read back by
 * key, while its own writer adds no columns of its own.
 */
package de.lanvibex.mybib.el.document2;

import de.lanvibex.mybib.el.event.EventId;
import de.lanvibex.mybib.el.event2.Event;
import de.lanvibex.mybib.el.identifier.ItemKey;

import java.util.Date;

public class DocumentEvent2 extends Event {

	private static final long serialVersionUID = 1L;

	public static final String EVENT_SOURCE = "DOCUMENT";
	public static final String COL_MEDIANUMBER = "medianumber";
	public static final String COL_TITLE = "title";

	public DocumentEvent2(EventId eventId, Date date, String type, String action, String message) {
		super(eventId, date, type, EVENT_SOURCE, action, message);
	}

	/**
	 * The raw constructor above adds no fields; this one adds sessionId, medianumber and title
	 * before any subclass constructor body runs.
	 */
	public DocumentEvent2(EventId eventId, Date date, String type, String action, ItemKey sessionId,
			String mediaNumber, String message, String title) {
		super(eventId, date, type, EVENT_SOURCE, action, message);
		addField("sessionId", sessionId);
		addField(COL_MEDIANUMBER, mediaNumber);
		addField(COL_TITLE, title);
	}

	@Override
	public DocumentLogWriter getLogWriter() {
		return new DocumentLogWriter();
	}

	/**
	 * Excel exporter for all document events.
	 */
	public static class DocumentLogWriter extends ExcelExporter {
	}

}
