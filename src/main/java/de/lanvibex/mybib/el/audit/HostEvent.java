/*
 * Base for events whose source is always "HOST": the constructor passes EVENT_SOURCE to Event, and
 * getLogWriter returns a HostLogWriter that adds nothing to the inherited Excel export, so
 * subclasses extend that writer with their own columns.
 */
package de.lanvibex.mybib.el.audit;

import de.lanvibex.mybib.el.event.EventId;
import de.lanvibex.mybib.el.event2.Event;

import java.util.Date;

/**
 * Source = HOST
 */
public class HostEvent extends Event {

	private static final long serialVersionUID = 1L;

	public static final String EVENT_SOURCE = "HOST";

	/**
	 * Field key under which subclasses store the node id; it also serves as their column key in
	 * toMap.
	 */
	public static final String COL_NODE_ID = "nodeId";

	///////////////////////////////////////////////////////////////////////////////
	//	Constructor
	///////////////////////////////////////////////////////////////////////////////
	
	public HostEvent(EventId eventId, Date date, String type, String action, String message) {
		super(eventId, date, type, EVENT_SOURCE, action, message);
	}

	///////////////////////////////////////////////////////////////////////////////
	//	LogWriter
	///////////////////////////////////////////////////////////////////////////////

	@Override
	public HostLogWriter getLogWriter() {
		return new HostLogWriter();
	}
	
	public static class HostLogWriter extends Event.ExcelExporter {}

}
