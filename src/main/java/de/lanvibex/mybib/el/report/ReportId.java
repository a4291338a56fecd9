/*
 * Embeddable report key; its constructors pass a string or a long id to BaseEntity.
 */
package de.lanvibex.mybib.el.report;

import javax.persistence.Embeddable;

import de.lanvibex.mybib.repository.BaseEntity;

@Embeddable
public class ReportId extends BaseEntity {
	
	private static final long serialVersionUID = 1L;

	public ReportId() {
		super();
	}
	
	public ReportId(String id) {
		super(id);
	}

	public ReportId(long id) {
		super(id);
	}
}
