/*
 * Describes an application record as a JPA entity stored in the el_application table, keyed by an
 * embedded ApplicationId. It carries a name, a description, an ApplicationType, a
 * PermissionSubjectType and a string-keyed map of Property values. The accessors are plain field
 * reads and writes, except for the property map: it is one Hashtable owned by the entity, and
 * setProperties replaces its contents in place.
 */
package de.lanvibex.mybib.el.application;

import de.lanvibex.mybib.el.access.PermissionSubjectType;
import de.lanvibex.mybib.repository.Property;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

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

@Entity(name = Application.ENTITY_NAME)
@Table(name = Application.ENTITY_NAME)
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public class Application implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String ENTITY_NAME = "el_application";

    @EmbeddedId
    @GeneratedValue
    private ApplicationId id;

    private ApplicationType type;

    private String name;

    private String description;

    /**
     * Starts as a subject type built from "unknown", so the getter returns a non-null value until
     * a setter replaces it.
     */
    private PermissionSubjectType permissionSubjectType = new PermissionSubjectType("unknown");

    private Hashtable<String, Property> properties = new Hashtable<String, Property>();

    @Id
    public ApplicationId getId() {
        return id;
    }

    public void setId(ApplicationId applicationId) {
        this.id = applicationId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(ApplicationType type) {
        this.type = type;
    }

    /**
     * Stores the embedded type's "type" attribute in a column named appType.
     */
    @AttributeOverrides({
            @AttributeOverride(name = "type", column = @Column(name = "appType"))
    })
    public ApplicationType getType() {
        return type;
    }

    public void setPermissionSubjectType(PermissionSubjectType permissionSubjectType) {
        this.permissionSubjectType = permissionSubjectType;
    }

    public PermissionSubjectType getPermissionSubjectType() {
        return permissionSubjectType;
    }

    @Column(columnDefinition = "blob")
    public Hashtable<String, Property> getProperties() {
        return properties;
    }

    /**
     * Copies into the existing table rather than keeping map. A null map makes putAll throw
     * NullPointerException, and so does any null key or value, since Hashtable rejects them.
     */
    public void setProperties(Map<String, Property> map) {
        properties.clear();
        properties.putAll(map);
    }
}
