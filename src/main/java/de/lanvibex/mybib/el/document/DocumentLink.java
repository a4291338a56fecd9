/*
 * A Document2 stored as a link that holds the id of another document. It shares the document table
 * with other Document2 kinds under single-table inheritance, told apart by the value link in the
 * documenttype column.
 */
package de.lanvibex.mybib.el.document;

import java.io.Serializable;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

@Entity(name = DocumentLink.ENTITY_NAME )
@Table(name = "document")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name="documenttype", discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue( value="link")
public class DocumentLink extends Document2 implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String ENTITY_NAME = "doculib_documentlink";
    /**
     * Type tag built from this class's fully qualified name.
     */
    public static final DocumentType DOCUMENT_TYPE = new DocumentType( DocumentLink.class.getName() );

    private DocumentId linkedDocumentId = null;

    /**
     * Maps the embedded id's id attribute to the linkedDocumentId column, so the target id sits in
     * the shared document row.
     */
    @AttributeOverrides(value={
            @AttributeOverride(name = "id", column = @Column(name="linkedDocumentId"))
    })
    public DocumentId getLinkedDocumentId() {
        return linkedDocumentId;
    }

    public void setLinkedDocumentId(DocumentId linkedDocumentId) {
        this.linkedDocumentId = linkedDocumentId;
    }
}
