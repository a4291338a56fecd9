package de.lanvibex.mybib.el.document;

import javax.persistence.Embeddable;

import de.lanvibex.mybib.repository.BaseEntity;

/**
 * Type of a document (the name of its document class); equal by name.
 */
@Embeddable
public class DocumentType extends BaseEntity {

    private static final long serialVersionUID = 1L;

    public DocumentType() {
    }

    public DocumentType(String name) {
        super(name);
    }
}
