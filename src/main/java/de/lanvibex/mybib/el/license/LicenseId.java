/*
 * Embeddable identifier for License, built on BaseEntity's uid, with two predefined instances.
 */
package de.lanvibex.mybib.el.license;

import java.io.Serializable;

import javax.persistence.Embeddable;

import de.lanvibex.mybib.repository.BaseEntity;

@Embeddable
public class LicenseId extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    
    /**
     * Shared instances with the fixed uids "unknown" and "system". These static fields are public
     * and not final.
     */
    public static LicenseId UNKNOWN = new LicenseId("unknown");
    public static LicenseId SYSTEM = new LicenseId("system");

    public LicenseId() {
    }
    
    public LicenseId(String uid) {
        super(uid);
    }
}
