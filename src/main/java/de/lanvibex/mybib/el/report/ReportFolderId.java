/*
 * Embeddable folder key built from nothing, a string or a long through BaseEntity.
 */
package de.lanvibex.mybib.el.report;

import java.io.Serializable;

import javax.persistence.Embeddable;

import de.lanvibex.mybib.repository.BaseEntity;

@Embeddable
public class ReportFolderId extends BaseEntity implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * One shared instance built from the string root, created when the class loads.
	 */
	final public static ReportFolderId ROOT = new ReportFolderId("root");

	public ReportFolderId() {
		super();
	}
	
	public ReportFolderId(String id) {
		super(id);
	}

	public ReportFolderId(long id) {
		super(id);
	}
}
