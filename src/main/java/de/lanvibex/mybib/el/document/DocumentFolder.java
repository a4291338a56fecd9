/*
 * Represents a document folder as a JPA entity in the documentfolder table, keyed by a FolderId
 * and linked to a parent FolderId, with a name and a creation time. It also keeps a set of
 * DocumentIds in a blob column, through accessors marked deprecated. Document2, for its part,
 * records its folder in its own parentId.
 */
package de.lanvibex.mybib.el.document;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

@Entity(name = DocumentFolder.ENTITY_NAME)
@Table(name = DocumentFolder.ENTITY_NAME)
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public class DocumentFolder implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String ENTITY_NAME = "documentfolder";

    @EmbeddedId
    @GeneratedValue
    private FolderId id;

    private FolderId parentId;

    private String name;

    /**
     * Defaults to the construction time in milliseconds since the epoch until setCreated changes
     * it.
     */
    private long created = new Date().getTime();

    private HashSet<DocumentId> documentSet = new HashSet<DocumentId>();

    public DocumentFolder() {
    }

    public void setId(FolderId id) {
        this.id = id;
    }

    @Id
    public FolderId getId() {
        return id;
    }

    public void setParentId(FolderId parentId) {
        this.parentId = parentId;
    }

    /**
     * Stores the parent's embedded id attribute in a parentId column.
     */
    @AttributeOverrides({
            @AttributeOverride(name = "id", column = @Column(name = "parentId"))
    })
    public FolderId getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    @Deprecated
    @Column(columnDefinition = "blob")
    public HashSet<DocumentId> getDocumentSet() {
        return documentSet;
    }

    @Deprecated
    public void setDocumentSet(Set<DocumentId> documentIdSet) {
        // Skipping the entity's own set keeps it from being cleared before the copy; a null
        // argument just empties the set.
        if (documentSet == documentIdSet) {
            return;
        }
        documentSet.clear();
        if (documentIdSet != null) {
            this.documentSet.addAll(documentIdSet);
        }
    }

}
