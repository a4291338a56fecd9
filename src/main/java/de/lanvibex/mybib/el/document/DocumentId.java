/*
 * Embeddable key for Document2, with a no-argument constructor for JPA and one that passes a
 * string id to BaseEntity.
 */
package de.lanvibex.mybib.el.document;

import java.io.Serializable;

import javax.persistence.Embeddable;

import de.lanvibex.mybib.repository.BaseEntity;

@Embeddable
public class DocumentId extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public DocumentId() {
    }

    public DocumentId(String id) {
        super(id);
    }
}
