package de.lanvibex.mybib.util;

import javax.persistence.Embeddable;

import de.lanvibex.mybib.repository.BaseEntity;

/**
 * Identifies the workstation (node) the viewer runs on.
 */
@Embeddable
public class NodeId extends BaseEntity {

	private static final long serialVersionUID = 1L;

	public NodeId() {
		super();
	}

	public NodeId(String id) {
		super(id);
	}
}
