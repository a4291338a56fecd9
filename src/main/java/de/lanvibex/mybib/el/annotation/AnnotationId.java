/*
 * Embeddable key type for Annotation entities; it adds no fields or logic to BaseEntity, only the
 * two constructors.
 */
package de.lanvibex.mybib.el.annotation;

import de.lanvibex.mybib.repository.BaseEntity;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class AnnotationId extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public AnnotationId() {}
	public AnnotationId(String id) {
		super(id);
	}
}
