/*
 * Embeddable key for DocumentFolder and for Document2's parent link, built from a string, from a
 * long or with no argument. ROOT is one shared instance made from "root".
 */
package de.lanvibex.mybib.el.document;

import java.io.Serializable;

import javax.persistence.Embeddable;

import de.lanvibex.mybib.repository.BaseEntity;

@Embeddable
public class FolderId extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final FolderId ROOT = new FolderId("root");

    public FolderId() {
    }

    public FolderId(String id) {
        super(id);
    }

    public FolderId(long id) {
        super(id);
    }

}
