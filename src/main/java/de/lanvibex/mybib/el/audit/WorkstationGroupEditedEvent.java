/*
 * Records an edit of a workstation group as a HOST event with action HOST_WORKSTATIONGROUP_EDITED.
 * The detailed constructor stores group id, name, description and session id under the keys that
 * WorkstationGroupEvent defines. Its writer adds nothing, so export columns come entirely from
 * WorkstationGroupLogWriter.
 */
package de.lanvibex.mybib.el.audit;

import de.lanvibex.mybib.el.event.EventId;
import de.lanvibex.mybib.el.identifier.ItemKey;
import de.lanvibex.mybib.el.workstation.WorkstationGroupId;

import java.util.Date;

public class WorkstationGroupEditedEvent extends WorkstationGroupEvent {

	private static final long serialVersionUID = 1L;

	public static final String ACTION_VALUE = "HOST_WORKSTATIONGROUP_EDITED";

	///////////////////////////////////////////////////////////////////////////////
	//	Constructor
	///////////////////////////////////////////////////////////////////////////////

	public WorkstationGroupEditedEvent(EventId eventId, Date date, String type, String action, String message) {
		// The action argument is not used; every instance gets HOST_WORKSTATIONGROUP_EDITED.
		super(eventId, date, type, ACTION_VALUE, message);
	}

	public WorkstationGroupEditedEvent(EventId eventId, Date date, String type, WorkstationGroupId workstationGroupId, String workstationGroupName, String workstationGroupDescription, ItemKey sessionId) {
		// For example, group id G and session S give "workstationgroup edited, G, session: S";
		// name and description appear only as fields.
		super(eventId, date, type, ACTION_VALUE, "workstationgroup edited, " + workstationGroupId + ", session: " + sessionId);
		addField(WorkstationGroupEvent.COL_WORKSTATIONGROUP_ID, workstationGroupId);
		addField(COL_WORKSTATIONGROUP_NAME, workstationGroupName);
		addField(WorkstationGroupEvent.COL_WORKSTATIONGROUP_DESCRIPTION, workstationGroupDescription);
		addField("sessionId", sessionId);
	}

	///////////////////////////////////////////////////////////////////////////////
	//	LogWriter
	///////////////////////////////////////////////////////////////////////////////

	@Override
	public WorkstationGroupEditedLogWriter getLogWriter() {
		return new WorkstationGroupEditedLogWriter();
	}

	/**
	 * An empty subclass that gives getLogWriter a return type of its own.
	 */
	public static class WorkstationGroupEditedLogWriter extends WorkstationGroupLogWriter {}

}
