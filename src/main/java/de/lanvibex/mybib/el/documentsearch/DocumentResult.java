/*
 * Holds one serializable document hit, in the same shape as ChapterResult: position, score and
 * title go to AbstractResultItem, and the page count is parsed from a string. Ids, date string,
 * text, signature, text regions and named string fields are set afterwards through independent
 * setters, so any of them may still be null when read.
 */
package de.lanvibex.mybib.el.documentsearch;

import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.document.PageId;
import de.lanvibex.mybib.el.query.AbstractResultItem;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

public class DocumentResult extends AbstractResultItem implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private DocumentId documentId = null;
	private PageId pageId = null;
	private String numDate = null;
	private String text;
	private String signature;
	/**
	 * Hashtable storage: null names or values throw NullPointerException, and a repeated name
	 * overwrites the earlier value.
	 */
	private Map<String,String> fields = new Hashtable<String,String>();
	private byte[] indexRegions;
	/**
	 * Stays -1 when the constructor receives null; "7" would give 7.
	 */
	private int numberOfPages = -1;

	public DocumentResult(int indexPosition, int resultPosition, float score, String title, String numberOfPages) {
		super(indexPosition, resultPosition, score, title);
		if (numberOfPages != null) {
			// Non-numeric input such as "" or "7 pages" makes parseInt throw
			// NumberFormatException, so the constructor fails.
			this.numberOfPages = Integer.parseInt(numberOfPages);
		}
	}

	public void setDocumentId(DocumentId documentId) {
		this.documentId = documentId;
	}

	public void setPageId(PageId pageId) {
		this.pageId = pageId;
	}

	public PageId getPageId() {
		return pageId;
	}
	
	public void setNumDate(String numDate) {
		this.numDate = numDate;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getNumDate() {
		return numDate;
	}

	public DocumentId getDocumentId() {
		return documentId;
	}

	public int getNumberOfPages() {
		return numberOfPages;
	}

	public String getText() {
		return text;
	}
	
	public byte[] getTextRegions() {
		return indexRegions;
	}
	
	/**
	 * The array is kept by reference, not copied.
	 */
	public void setTextRegions(byte[] indexRegions) {
		this.indexRegions = indexRegions;
	}
	
	public String getSignature() {
		return signature;
	}
	
	public void putField(String name, String value) {
		this.fields.put(name, value);
	}
	
	public String getField(String name) {
		return this.fields.get(name);
	}

}
