/*
 * Persistent link from a source entity to a target entity. Each end is named by URI, label and
 * data set name, and the link also holds a description and a LinkType. The tab, sourceUri and
 * targetUri columns are indexed, so links can be looked up by initial letter or by either end. The
 * tab follows the source label, and the include flag is reset whenever setType is called.
 */
package de.lanvibex.mybib.el.entity;

import com.sun.istack.NotNull;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity(name = EntityLink.ENTITY_NAME)
@Table(name = EntityLink.ENTITY_NAME)
@org.hibernate.annotations.Table(appliesTo = EntityLink.ENTITY_NAME, indexes = {
	@Index(name = "entitylink_index_tab", columnNames = { "tab" }),
	@Index(name = "entitylink_index_sourceuri", columnNames = { "sourceUri" }),
	@Index(name = "entitylink_index_targeturi", columnNames = { "targetUri" }) })
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public class EntityLink implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String ENTITY_NAME = "entitylink";
	
	@EmbeddedId
	@GeneratedValue
	private String id;
	// Set only from the source label; changing the target label leaves it as is.
	private String tab;
	private String sourceDataSetName;
	private String sourceUri;
	private String sourceLabel;
	private String targetDataSetName;
	private String targetUri;
	private String targetLabel;
	private String description;
	private LinkType type;
	// Starts true, so a link whose type was never set counts as included.
	private boolean include = true;

	@Id
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(name = "tab")
	@NotNull
	public String getTab() {
		return tab;
	}

	public void setTab(String tab) {
		this.tab = tab;
	}

	public String getSourceDataSetName() {
		return sourceDataSetName;
	}

	public void setSourceDataSetName(String sourceDataSetName) {
		this.sourceDataSetName = sourceDataSetName;
	}

	@Column(name = "sourceUri")
	@NotNull
	public String getSourceUri() {
		return sourceUri;
	}

	public void setSourceUri(String sourceUri) {
		this.sourceUri = sourceUri;
	}

	public String getSourceLabel() {
		return sourceLabel;
	}

	// Same rule as EntityData.setLabel: "Köln" gives "k", "Über" gives "#" and "" gives "#". A
	// null label throws after the label field is assigned.
	public void setSourceLabel(String sourceLabel) {
		this.sourceLabel = sourceLabel;
		
		// update tab
		char tab = '#';
		if (sourceLabel.length() > 0) {
			char firstchar = sourceLabel.toLowerCase().charAt(0);
			if (firstchar >= 'a' && firstchar <= 'z')
				tab = firstchar;
		}

		setTab("" + tab);
	}

	public String getTargetDataSetName() {
		return targetDataSetName;
	}

	public void setTargetDataSetName(String dataSetName) {
		this.targetDataSetName = dataSetName;
	}

	@Column(name = "targetUri")
	@NotNull
	public String getTargetUri() {
		return targetUri;
	}

	public void setTargetUri(String targetUri) {
		this.targetUri = targetUri;
	}

	public String getTargetLabel() {
		return targetLabel;
	}

	public void setTargetLabel(String targetLabel) {
		this.targetLabel = targetLabel;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public LinkType getType() {
		return type;
	}

	// Only EXPLICIT_UNLINK turns include off; every other type, null included, turns it back on.
	// This overwrites any earlier setInclude call. To exclude a link of another type, call
	// setInclude(false) after setType.
	public void setType(LinkType type) {
		this.type = type;
		if (type == LinkType.EXPLICIT_UNLINK) {
			this.include = false;
		} else {
			this.include = true;
		}
	}

	public boolean getInclude() {
		return this.include;
	}

	public void setInclude(boolean include) {
		this.include = include;
	}
}
