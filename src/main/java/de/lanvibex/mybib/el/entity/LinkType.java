/*
 * Ranks link kinds from EXPLICIT_UNLINK at 6 down to UNKNOWN at 0, readable through the public
 * field or getRank.
 */
package de.lanvibex.mybib.el.entity;

import java.io.Serializable;

public enum LinkType implements Serializable {

	EXPLICIT_UNLINK(6), EXPLICIT_LINK(5), SAMEAS_LINK(4), BACKWARD_LINK(3), INDIRECT_LINK(2), SUGGESTION(1), UNKNOWN(0);

	public int rank;

	private LinkType(int rank) {
		this.rank = rank;
	}

	public int getRank() {
		return rank;
	}
}
