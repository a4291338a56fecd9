/*
 * Represents a collection as a JPA entity in the el_collection table. It holds its own
 * CollectionId key, the CollectionId of its parent, a name, a creation time and a set of
 * DocumentIds stored in one blob column. The document set is one HashSet owned by the entity, and
 * setDocumentSet refills it rather than swapping it.
 */
package de.lanvibex.mybib.el.collection;

import de.lanvibex.mybib.el.document.DocumentId;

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

@Entity(name = Collection2.ENTITY_NAME)
@Table(name = Collection2.ENTITY_NAME)
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public class Collection2 implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String ENTITY_NAME = "el_collection";

    @EmbeddedId
    @GeneratedValue
    private CollectionId id;

    private CollectionId parentId;

    private String name;

    /**
     * Defaults to the time the object is built, in milliseconds since the epoch, until setCreated
     * overrides it.
     */
    private long created = new Date().getTime();

    private HashSet<DocumentId> documentSet = new HashSet<DocumentId>();

    public Collection2() {
    }

    public void setId(CollectionId id) {
        this.id = id;
    }

    @Id
    public CollectionId getId() {
        return id;
    }

    public void setParentId(CollectionId parentId) {
        this.parentId = parentId;
    }

    /**
     * Stores the parent's embedded id attribute in a parentId column.
     */
    @AttributeOverrides({
            @AttributeOverride(name = "id", column = @Column(name = "parentId"))
    })
    public CollectionId getParentId() {
        return parentId;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    @Column(columnDefinition = "blob")
    public HashSet<DocumentId> getDocumentSet() {
        return documentSet;
    }

    public void setDocumentSet(Set<DocumentId> documentIdSet) {
        // Passing the entity's own set would otherwise clear it before the copy and leave it
        // empty; a null argument just empties the set.
        if (documentSet == documentIdSet) {
            return;
        }
        documentSet.clear();
        if (documentIdSet != null) {
            this.documentSet.addAll(documentIdSet);
        }
    }

}
