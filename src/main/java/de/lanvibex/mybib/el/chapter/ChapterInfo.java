/*
 * Serializable snapshot of a chapter's data that names its parent by ChapterId instead of holding
 * a Chapter object, so it can be passed around apart from the entity graph.
 */
package de.lanvibex.mybib.el.chapter;

import de.lanvibex.mybib.el.document.PageId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChapterInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private ChapterId id;
	private String title;
	private int level;
	private List<PageId> pageIds;
	private ChapterId parentId;
	
	private Map<String,String> extradata; 

	public ChapterInfo(ChapterId id, String title, ChapterId parentId, int level, List<PageId> pageIds, Map<String,String> extradata) {
		super();
		this.id = id;
		this.title = title;
		this.parentId = parentId;
		this.level = level;
		// The page list is copied, so later edits to the caller's list do not show here, and a
		// null list throws NullPointerException; the extra-data map, by contrast, is kept by
		// reference.
		this.pageIds = new ArrayList<PageId>(pageIds);
		this.extradata = extradata;
	}

	public ChapterId getId() {
		return id;
	}
	
	public void setId(ChapterId id) {
		this.id = id;
	}
	
	public void setParentId(ChapterId parentId) {
		this.parentId = parentId;
	}
	
	public ChapterId getParentId() {
		return parentId;
	}

	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
	
	public List<PageId> getPageIds() {
		return pageIds;
	}
	
	/**
	 * Stores the given list itself, without the copy the constructor makes.
	 */
	public void setPageIds(List<PageId> pageIds) {
		this.pageIds = pageIds;
	}
	
	public Map<String, String> getExtraData() {
		return extradata;
	}
	
	public void setExtraData(Map<String, String> extradata) {
		this.extradata = extradata;
	}

}
