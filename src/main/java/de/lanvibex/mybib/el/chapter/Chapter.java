/*
 * Persists one chapter as a JPA entity in the chapter table, linked many-to-one to its Document2
 * and to an optional parent chapter, so chapters can form a tree. Page ids and extra key-value
 * fields live in collections created with the object and stored as blob columns. Their setters
 * copy into those collections instead of replacing them, so the collections returned by the
 * getters stay the live ones.
 */
package de.lanvibex.mybib.el.chapter;

import de.lanvibex.mybib.el.document.Document2;
import de.lanvibex.mybib.el.document.PageId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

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

@Entity(name = Chapter.ENTITY_NAME)
@javax.persistence.Table(name = "chapter")
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public class Chapter implements Serializable {
	
	private static final long serialVersionUID = 1L;

	final public static String ENTITY_NAME = "doculib_chapter";

	/**
	 * Upper bound on title length in characters, used both as the column length and to cut longer
	 * titles in setTitle.
	 */
	private final static int MAX_TITLE_LENGTH = 2048;
	
	@EmbeddedId
	@GeneratedValue
	private ChapterId id;
	private Document2 document;
	
	private ArrayList<PageId> pageIds = new ArrayList<PageId>();
	
	private String title = "";
	private int level;
	private Hashtable<String,String> extraDataFields = new Hashtable<String, String>();
	private Chapter parent;

	@Id
	public ChapterId getId() {
		return id;
	}

	public void setId(ChapterId id) {
		this.id = id;
	}

	@ManyToOne
	@JoinColumn(name="chapterid_fk")
	public Chapter getParent() {
		return parent;
	}

	public void setParent(Chapter parent) {
		this.parent = parent;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	@ManyToOne
	@JoinColumn(name="document_fk")
	public Document2 getDocument() {
		return document;
	}

	public void setDocument(Document2 document) {
		this.document = document;
	}

	@Column(length=MAX_TITLE_LENGTH)
	@Lob
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		// A title of 3000 characters keeps its first 2048; a null title throws
		// NullPointerException here.
		if (title.length() > MAX_TITLE_LENGTH) {
			title = title.substring(0, MAX_TITLE_LENGTH);
		}
		this.title = title;
	}
	
	public void setPageIds(List<PageId> p) {
		// Passing the list this entity already holds must return early, since clear() would empty
		// it before addAll could copy it back; null just clears.
		if (pageIds == p) {
			return;
		}
		pageIds.clear();
		if (p != null) {
			pageIds.addAll(p);
		}
	}
	
	@Column(columnDefinition="blob")
	public ArrayList<PageId> getPageIds() {
		return pageIds;
	}
	
	@Column(columnDefinition="blob")
	@Lob
	public Hashtable<String, String> getExtraData() {
		return extraDataFields;
	}

	public synchronized void setExtraData(Map<String,String> extraData) {
		// Unlike setPageIds, null leaves the current fields untouched; the same-instance check
		// keeps the map from being cleared before it is copied into itself, and Hashtable rejects
		// null keys or values with NullPointerException.
		if (extraData == null) {
			return;
		}
		if (extraDataFields == extraData) {
			return;
		}
		
		extraDataFields.clear();
		extraDataFields.putAll(extraData);
	}

}
