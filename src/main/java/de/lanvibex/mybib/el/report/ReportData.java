package de.lanvibex.mybib.el.report;

import java.io.Serializable;

/**
 * The content of a stored report (the report XML).
 */
public class ReportData implements Serializable {

	private static final long serialVersionUID = 1L;

	private ReportId id;
	private byte[] data;

	public ReportData() {
	}

	public ReportData(ReportId id, byte[] data) {
		this.id = id;
		this.data = data;
	}

	public ReportId getId() {
		return id;
	}

	public byte[] getData() {
		return data;
	}
}
