/*
 * Embeddable chapter key whose state lives entirely in BaseEntity; the string constructor passes
 * its id up unchanged.
 */
package de.lanvibex.mybib.el.chapter;

import java.io.Serializable;

import javax.persistence.Embeddable;

import de.lanvibex.mybib.repository.BaseEntity;

@Embeddable
public class ChapterId extends BaseEntity implements Serializable {
	
	private static final long serialVersionUID = 1;

	public ChapterId() {
	}
	
	public ChapterId(String idstr) {
		super(idstr);
	}
	
}
