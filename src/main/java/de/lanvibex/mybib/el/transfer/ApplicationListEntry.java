package de.lanvibex.mybib.el.transfer;

import java.io.Serializable;

/**
 * Transfer object: entry of the list of applications (members not known on the client).
 */
public class ApplicationListEntry implements Serializable {

	private static final long serialVersionUID = 1L;
}
