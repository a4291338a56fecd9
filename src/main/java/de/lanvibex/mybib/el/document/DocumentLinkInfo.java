/*
 * DocumentData variant that adds the id of a linked document; the field starts null and is set
 * only through its setter.
 */
package de.lanvibex.mybib.el.document;

import java.io.Serializable;

public class DocumentLinkInfo extends DocumentData implements Serializable {
    private static final long serialVersionUID = 1L;

    private DocumentId linkedDocumentId = null;

    public DocumentId getLinkedDocumentId() {
        return linkedDocumentId;
    }

    public void setLinkedDocumentId(DocumentId linkedDocumentId) {
        this.linkedDocumentId = linkedDocumentId;
    }
}
