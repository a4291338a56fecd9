/*
 * Persists a named report folder in the reportfolder table with its creation time and the id of
 * its parent folder. Parents are linked by id value rather than by an entity reference.
 */
package de.lanvibex.mybib.el.report;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;

@Entity(name = ReportFolder.ENTITY_NAME)
@javax.persistence.Table(name = ReportFolder.ENTITY_NAME)
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public class ReportFolder implements Serializable {

	private static final long serialVersionUID = 1L;

	final public static String ENTITY_NAME = "reportfolder";
	
	@EmbeddedId
	@GeneratedValue
	private ReportFolderId id;
	private ReportFolderId parentId;
	private String name;
	/**
	 * Set to the current time in milliseconds when the object is constructed; a loaded row
	 * replaces it through setCreated.
	 */
	private long created = (new Date()).getTime();
	
	public void setId(ReportFolderId id) {
		this.id = id;
	}
	
	@Id
	public ReportFolderId getId() {
		return id;
	}

	public void setParentId(ReportFolderId parentId) {
		this.parentId = parentId;
	}

	/**
	 * Moves the embedded id attribute of the parent key to a parentId column so it does not share
	 * the id column with the folder's own key.
	 */
	@AttributeOverrides({
		@AttributeOverride(name="id", column = @Column(name = "parentId"))
	})
	public ReportFolderId getParentId() {
		return parentId;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public long getCreated() {
		return created;
	}
	
	public void setCreated(long created) {
		this.created = created;
	}

	
}
