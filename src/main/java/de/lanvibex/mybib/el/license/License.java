/*
 * Maps a license record to a JPA entity in its own "license" table. A record has a generated
 * embedded id, a creation timestamp, a registrar name, authorization and activation codes, a
 * comment and a maximum count. Every property is a plain getter/setter pair with no validation.
 * The id carries mapping annotations on both the field and the getter.
 */
package de.lanvibex.mybib.el.license;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

@Entity(name = License.ENTITY_NAME)
@Table(name = "license")
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public class License implements Serializable {
    private static final long serialVersionUID = 1;
    public static final String ENTITY_NAME = "license";

    @EmbeddedId
    @GeneratedValue
    private LicenseId id;
    
    /**
     * Defaults to the construction time in milliseconds since the epoch. setCreated can replace
     * it, for example with a stored value.
     */
    private long created = new Date().getTime();
    
    private String registrarName;
    
    private String authorizationCode;

    private String comment;
    
    /**
     * Defaults to 0 when never set, and no range is checked, so negative values are accepted as
     * well.
     */
    private int maxCount;

    /**
     * Stored as given. Nothing in this class checks it against the authorization code or any other
     * field.
     */
    private String activationCode;

    @Id
    public LicenseId getId() {
        return id;
    }
    
    public void setId(LicenseId id) {
        this.id = id;
    }
    
    public long getCreated() {
        return created;
    }
    
    public void setCreated(long created) {
        this.created = created;
    }
    
    public String getRegistrarName() {
        return registrarName;
    }
    
    public void setRegistrarName(String registrarName) {
        this.registrarName = registrarName;
    }
    
    public String getAuthorizationCode() {
        return authorizationCode;
    }
    
    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }
    
    public String getComment() {
        return comment;
    }
    
    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getMaxCount() {
        return maxCount;
    }
    
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public String getActivationCode() {
        return activationCode;
    }
    
    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }
}
