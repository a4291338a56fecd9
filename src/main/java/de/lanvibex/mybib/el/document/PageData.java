/*
 * Persisted page content: a PageId key and the page's blocks stored as one byte array in a blob
 * column of its own pagedata table.
 */
package de.lanvibex.mybib.el.document;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Lob;
import javax.persistence.Table;

@Entity(name = PageData.ENTITY_NAME )
@Table(name = "pagedata")
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public class PageData implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String ENTITY_NAME = "doculib_pagedata";

    @EmbeddedId // <-- use mapped superclass
    @GeneratedValue
    private PageId id;

    /**
     * Serialized block data; getBlocks returns this array itself, not a copy.
     */
    private byte[] blocks = null;

    public PageData() {
    }

    @Id
    @Column(name="id", insertable = true, columnDefinition = "VARCHAR(255) NOT NULL DEFAULT ''")
    public PageId getId() {
        return id;
    }

    public void setId(PageId id) {
        this.id = id;
    }

    @Column(columnDefinition = "blob" )
    @Lob
    public byte[] getBlocks() {
        return this.blocks;
    }

    /**
     * A null argument leaves the field null and any other array is stored by reference, so the
     * result matches a plain assignment.
     */
    public void setBlocks(byte[] blocks) {
        this.blocks = null;
        if(blocks!=null) {
            this.blocks = blocks;
        }
    }
}
