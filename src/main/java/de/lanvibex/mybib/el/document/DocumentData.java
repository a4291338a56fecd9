/*
 * Carries a document's descriptive values as a plain serializable object without persistence
 * annotations. It has the same fields as Document2 plus a DocumentType, with the folder and owner
 * held under the names documentFolderId and userId. Every accessor reads or writes one field, with
 * no checks and no copying.
 */
package de.lanvibex.mybib.el.document;

import de.lanvibex.mybib.el.account.UserId;

import java.io.Serializable;
import java.util.Map;

public class DocumentData implements Serializable {

	private static final long serialVersionUID = 1L;

	private DocumentId documentId;
	private DocumentType documentType;
	/**
	 * All String fields default to null here, whereas Document2 starts most of them as empty
	 * strings.
	 */
	private String publisherName;
	private String documentName;
	private String volumeDate;
	private String barcode;
	private String identifier;
	private String description;
	private String editionInfo;
	private String mediaNumber;
	private String mediaType;	
	private UserId userId;
	/**
	 * Null until set; setExtraData keeps the caller's map itself, so later changes to that map
	 * show here.
	 */
	private Map<String, String> extradata;
	/**
	 * A primitive long, so it cannot be null; unboxing a null Long from Document2.getCheckedIn
	 * into it would throw NullPointerException.
	 */
	private long checkedIn = 0L;
	private int numberOfChapters = 0;
	private FolderId folderId;
		
	public DocumentId getDocumentId() {		
		return documentId;
	}
	
	public void setDocumentId(DocumentId documentId) {
		this.documentId = documentId;
	}
	
	/**
	 * Null until setDocumentType is called; nothing here fills it in.
	 */
	public DocumentType getDocumentType() {
		return this.documentType;
	}
	
	public void setDocumentType(DocumentType documentType) {
		this.documentType = documentType;
	}	

	public String getPublisherName() {
		return publisherName;
	}

	public void setPublisherName(String orgName) {
		this.publisherName = orgName;
	}

	public String getDocumentName() {
		return documentName;
	}

	public void setDocumentName(String name) {
		this.documentName = name;
	}

	public String getVolumeDate() {
		return volumeDate;
	}

	public void setVolumeDate(String date) {
		this.volumeDate = date;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;		
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String desc) {		
		this.description = desc;
	}

	public String getEditionInfo() {
		return editionInfo;
	}

	public void setEditionInfo(String editionInfo) {
		this.editionInfo = editionInfo;
	}

	public String getMediaNumber() {
		return mediaNumber;
	}

	public void setMediaNumber(String mediaNumber) {
		this.mediaNumber = mediaNumber;
	}

	public long getCheckedIn() {
		return checkedIn;
	}

	public void setCheckedIn(long checkedIn) {
		this.checkedIn = checkedIn;
	}

	public int getNumberOfChapters() {
		return numberOfChapters;
	}

	/**
	 * Sets the value that getNumberOfChapters reads back.
	 */
	public void setNumberOfCapters(int chapters) {
		this.numberOfChapters = chapters;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}
	
	public UserId getUserId() {
		return userId;
	}
	
	public void setUserId(UserId userId) {
		this.userId = userId;
	}
	
	/**
	 * Returns the folder set through setDocumentFolderId, or null until then.
	 */
	public FolderId getDocumentFolderId() {
		return this.folderId;
	}
	
	public void setDocumentFolderId(FolderId folderId) {
		this.folderId = folderId;
	}	
	
	public Map<String, String> getExtraData() {
		return this.extradata;
	}

	public void setExtraData(Map<String, String> extraData) {
		this.extradata = extraData;
	}
	

}
