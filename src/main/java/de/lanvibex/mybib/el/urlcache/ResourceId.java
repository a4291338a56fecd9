/*
 * Identifier for a resource, a thin BaseEntity subclass built from a uid string.
 */
package de.lanvibex.mybib.el.urlcache;

import de.lanvibex.mybib.repository.BaseEntity;

public class ResourceId extends BaseEntity {
    private static final long serialVersionUID = 1;

    public ResourceId(String uid) {
        super(uid);
    }
}
