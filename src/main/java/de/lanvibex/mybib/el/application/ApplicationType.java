/*
 * JPA-embeddable value that wraps one application type string. Equality and hash code depend only
 * on that string, so instances work as map keys and set members.
 */
package de.lanvibex.mybib.el.application;

import java.io.Serializable;

import javax.persistence.Embeddable;

/**
 * Type of an application (e.g. viewer); equal by type name.
 */
@Embeddable
public class ApplicationType implements Serializable {
    private static final long serialVersionUID = 1L;

    private String type;

    public ApplicationType() {
    }

    public ApplicationType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof ApplicationType) {
            // Two instances whose types are both null are equal, and a null type never equals a
            // non-null one.
            return type == null ? ((ApplicationType) other).type == null : type.equals(((ApplicationType) other).type);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return type == null ? 0 : type.hashCode();
    }

    @Override
    public String toString() {
        return type;
    }
}
