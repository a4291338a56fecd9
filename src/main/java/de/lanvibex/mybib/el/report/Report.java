/*
 * Serializable bean for a stored report's metadata: id, folder id, name and creation time, each
 * set through its own setter after construction.
 */
package de.lanvibex.mybib.el.report;

import java.io.Serializable;
import java.util.Date;

/**
 * A stored report (without its data, see ReportData).
 */
public class Report implements Serializable {

	private static final long serialVersionUID = 1L;

	private ReportId id;
	private ReportFolderId folderId;
	private String name;
	/**
	 * Defaults to the moment the object is built, in milliseconds since the epoch; setCreated
	 * replaces it.
	 */
	private long created = (new Date()).getTime();

	public ReportId getId() {
		return id;
	}

	public void setId(ReportId id) {
		this.id = id;
	}

	public ReportFolderId getFolderId() {
		return folderId;
	}

	public void setFolderId(ReportFolderId folderId) {
		this.folderId = folderId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}
}
