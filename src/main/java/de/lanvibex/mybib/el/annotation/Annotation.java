/*
 * JPA entity for one annotation on a text: the annotated text, its start and end offsets, a score,
 * a type label and a URI. Each annotation belongs to one AnnotationSet through the
 * annotationset_fk join column. That makes this class the owning side of the set's one-to-many
 * list, so the stored foreign key comes from this reference. The key is an embedded AnnotationId.
 */
package de.lanvibex.mybib.el.annotation;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity(name=Annotation.ENTITY_NAME)
@Table(name="annotation")
@Inheritance(strategy=InheritanceType.TABLE_PER_CLASS)
public class Annotation implements Serializable  {
	private static final long serialVersionUID = 1L;
	
	public static final String ENTITY_NAME = "doculib_annotation";
	
	@EmbeddedId
	@GeneratedValue
	private AnnotationId id;

	/**
	 * Owning set. The foreign key is written from this field, so it must be set through
	 * setAnnotationSet; adding the annotation to the set's list alone leaves the key empty.
	 */
	private AnnotationSet annotationset;

	public String text;
	public int textStart;
	public int textEnd;
	public float score;
	public String type;
	public String uri;

	public Annotation() {}
	/**
	 * Sets every field except the id and the owning set, which are assigned separately.
	 */
	public Annotation(String text, int textStart, int textEnd, float score, String type, String uri) {
		this.text = text;
		this.textStart = textStart;
		this.textEnd = textEnd;
		this.score = score;
		this.type = type;
		this.uri = uri;
	}

	@Id
	public AnnotationId getId() {
		return id;
	}
	public void setId(AnnotationId id) {
		this.id = id;
	}

	@ManyToOne
	@JoinColumn(name="annotationset_fk")
	public AnnotationSet getAnnotationSet() {
		return annotationset;
	}
	public void setAnnotationSet(AnnotationSet annotationset) {
		this.annotationset = annotationset;
	}

	/**
	 * Stored as a large object with a declared length of 60000.
	 */
	@Column(length=60000)
	@Lob
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	
	/**
	 * The offsets are stored as given, and nothing here checks that start is at most end.
	 */
	public int getTextStart() {
		return textStart;
	}
	public void setTextStart(int textStart) {
		this.textStart = textStart;
	}

	public int getTextEnd() {
		return textEnd;
	}
	public void setTextEnd(int textEnd) {
		this.textEnd = textEnd;
	}

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	public String getUri() {
		return uri;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}
	
	public float getScore() {
		return score;
	}
	public void setScore(float score) {
		this.score = score;
	}
}
