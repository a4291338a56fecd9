/*
 * Embeddable key type for Collection2, built from a string, from a long or with no argument. ROOT
 * is one shared instance made from "root".
 */
package de.lanvibex.mybib.el.collection;

import java.io.Serializable;

import javax.persistence.Embeddable;

import de.lanvibex.mybib.repository.BaseEntity;

@Embeddable
public class CollectionId extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final CollectionId ROOT = new CollectionId("root");

    public CollectionId() {
    }

    public CollectionId(String id) {
        super(id);
    }

    public CollectionId(long id) {
        super(id);
    }

}
