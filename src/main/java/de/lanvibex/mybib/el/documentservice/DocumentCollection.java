/*
 * Serializable record for a document collection: its ID, creation time, name and parent collection
 * ID, each with a getter and setter.
 */
package de.lanvibex.mybib.el.documentservice;

import de.lanvibex.mybib.el.collection.CollectionId;

import java.io.Serializable;

public class DocumentCollection implements Serializable {
	private static final long serialVersionUID=1L;

	private CollectionId id;
	
	private long created;
	
	private String name;
	
	/**
	 * Links the collection to its parent collection; the constructor and setter store whatever
	 * they are given, including null.
	 */
	private CollectionId parentId;
	
	public DocumentCollection(CollectionId id,long created,String name,CollectionId parentId) {
		this.id=id;
		this.created=created;
		this.name=name;
		this.parentId=parentId;
		}

	public CollectionId getId() {
		return id;
		}

	public void setId(CollectionId id) {
		this.id=id;
		}

	public long getCreated() {
		return created;
		}

	public void setCreated(long created) {
		this.created=created;
		}

	public String getName() {
		return name;
		}

	public void setName(String name) {
		this.name=name;
		}

	public CollectionId getParentId() {
		return parentId;
		}

	public void setParentId(CollectionId parentId) {
		this.parentId=parentId;
		}
	}
