/*
 * Page identifier built on BaseEntity, constructible empty or from a string or long id that it
 * passes on to BaseEntity.
 */
package de.lanvibex.mybib.el.document;

import javax.persistence.MappedSuperclass;

import de.lanvibex.mybib.repository.BaseEntity;

@MappedSuperclass
public class PageId extends BaseEntity {
    private static final long serialVersionUID = 1L;

    public PageId() {
        super();
    }

    public PageId(String id) {
        super(id);
    }

    public PageId(long id) {
        super(id);
    }
}
