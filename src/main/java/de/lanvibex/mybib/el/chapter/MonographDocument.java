/*
 * Models a document made of chapters, stored in the shared document table with monograph in the
 * documenttype column to tell it apart from other Document2 rows. The chapter list is the inverse
 * side of Chapter.document, so each chapter's document reference decides the foreign key;
 * addChapter sets both sides, and cascading carries every persistence operation on the document on
 * to its chapters.
 */
package de.lanvibex.mybib.el.chapter;

import de.lanvibex.mybib.el.document.Document2;
import de.lanvibex.mybib.el.document.DocumentType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.OneToMany;

@Entity(name = MonographDocument.ENTITY_NAME)
@javax.persistence.Table(name = "document")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "documenttype", discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue(value = "monograph")
public class MonographDocument extends Document2 implements Serializable {

	private static final long serialVersionUID = 1L;

	final public static String ENTITY_NAME = "doculib_monograph";
	
	final public static DocumentType DOCUMENT_TYPE = new DocumentType(MonographDocument.class.getName());
	
	private List<Chapter> chapters = new ArrayList<Chapter>();

	@OneToMany(mappedBy = "document", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
	public synchronized List<Chapter> getChapters() {
		// A null list, for example after setChapters(null), is replaced by an empty one, so this
		// getter never returns null.
		if (chapters == null) {
			chapters = new ArrayList<Chapter>();
		}
		return chapters;
	}

	public synchronized void setChapters(List<Chapter> chapters) {
		this.chapters = chapters;
	}
	
	public synchronized void addChapter(Chapter chapter) {
		if (chapters == null) {
			chapters = new ArrayList<Chapter>();
		}
		chapters.add(chapter);
		chapter.setDocument(this);
	}
	
}
