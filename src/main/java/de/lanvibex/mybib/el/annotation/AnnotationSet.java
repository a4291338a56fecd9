/*
 * JPA entity that groups annotations under a BaseEntity key. The list is created on first read or
 * add, and every accessor is synchronized on the set, so concurrent callers can't each create
 * their own list. The list is the inverse side of Annotation's annotationSet relation; every
 * operation cascades to it and it loads lazily.
 */
package de.lanvibex.mybib.el.annotation;

import de.lanvibex.mybib.repository.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity(name=AnnotationSet.ENTITY_NAME)
@Table(name="el_annotationset")
@Inheritance(strategy=InheritanceType.TABLE_PER_CLASS)
public class AnnotationSet implements Serializable  {
	private static final long serialVersionUID = 1L;

	public static final String ENTITY_NAME = "el_annotationset";

	@EmbeddedId
	@GeneratedValue
	public BaseEntity id;

	public List<Annotation> annotations;

	@Id
	public BaseEntity getId() {
		return id;
	}
	public void setId(BaseEntity id) {
		this.id = id;
	}

	@OneToMany(mappedBy="annotationSet", cascade=CascadeType.ALL, fetch=FetchType.LAZY)
	public synchronized List<Annotation> getAnnotations() {
		if (annotations == null) {
			annotations = new ArrayList<>();
		}
		return annotations;
	}
	
	/**
	 * Replaces the list object itself rather than copying into it. Passing null makes the next get
	 * or add create a new empty list.
	 */
	public synchronized void setAnnotations(List<Annotation> annotations) {
		this.annotations = annotations;
	}
	
	/**
	 * Only appends to the list; the annotation's own set reference has to be set separately for
	 * the relation to be stored.
	 */
	public synchronized void addAnnotation(Annotation annotation) {
		if (annotations == null) {
			annotations = new ArrayList<>();
		}
		annotations.add(annotation);
	}
}
