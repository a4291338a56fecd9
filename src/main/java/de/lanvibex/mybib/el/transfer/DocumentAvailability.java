/*
 * Serializable pairing of a document id with an int availability value, the shape
 * HostService.getDocumentAvailabilities returns as map values.
 */
package de.lanvibex.mybib.el.transfer;

import de.lanvibex.mybib.el.document.DocumentId;

import java.io.Serializable;

/**
 * Describes the availability of a document.
 */
public class DocumentAvailability implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private DocumentId documentId;
	/**
	 * Stored as given by the constructor or setter; no range or sign is enforced here.
	 */
	private int available;
	

	public DocumentAvailability(DocumentId documentId, int available) {
		super();
		this.documentId = documentId;
		this.available = available;
	}
	public DocumentId getDocumentId() {
		return documentId;
	}
	public void setDocumentId(DocumentId documentId) {
		this.documentId = documentId;
	}
	public int getAvailable() {
		return available;
	}
	public void setAvailable(int available) {
		this.available = available;
	}
}
