/*
 * JPA entity for a named, described group of workstations in the workstationgroup table. Groups
 * link to an enclosing group through parentId. Members are held as a set of workstation ids kept
 * in a single blob column, not as a join table.
 */
package de.lanvibex.mybib.el.workstation;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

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

@Entity(name = WorkstationGroup.ENTITY_NAME)
@Table(name = "workstationgroup")
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public class WorkstationGroup implements Serializable {
    // Declaration
    private static final long serialVersionUID = 1;
    public static final String ENTITY_NAME = "workstationgroup";

    @EmbeddedId
    @GeneratedValue
    private WorkstationGroupId id;

    /**
     * Id of the enclosing group, stored in the parentId column through the override on its getter.
     */
    private WorkstationGroupId parentId;
    private String name;
    private String description;
    /**
     * Because this is a HashSet, ids that are equal by WorkstationId's equals and hashCode count
     * as one member.
     */
    private HashSet<WorkstationId> workstationSet = new HashSet<WorkstationId>();

    // Implementation
    public void setId(WorkstationGroupId id) {
        this.id = id;
    }

    @Id
    public WorkstationGroupId getId() {
        return id;
    }

    public void setParentId(WorkstationGroupId groupId) {
        parentId = groupId;
    }

    @AttributeOverrides(@AttributeOverride(name = "id", column = @Column(name = "parentId")))
    public WorkstationGroupId getParentId() {
        return parentId;
    }

    public String getName() {
        return this.name;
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

    @Column(columnDefinition = "blob")
    public HashSet<WorkstationId> getWorkstationSet() {
        return workstationSet;
    }

    public void setWorkstationSet(Set<WorkstationId> set) {
        // Needed when the set from getWorkstationSet is passed back in, because clearing first
        // would empty it before addAll. A null argument leaves the set empty, and the field keeps
        // its own HashSet instance.
        if (set == this.workstationSet)
            return;
        this.workstationSet.clear();
        if (set != null)
            this.workstationSet.addAll(set);
    }
}
