/*
 * Embeddable key type for Application, with a no-argument constructor as JPA requires for
 * embeddables and one that passes a string id to BaseEntity.
 */
package de.lanvibex.mybib.el.application;

import java.io.Serializable;

import javax.persistence.Embeddable;

import de.lanvibex.mybib.repository.BaseEntity;

@Embeddable
public class ApplicationId extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public ApplicationId() {
    }

    public ApplicationId(String id) {
        super(id);
    }

}
