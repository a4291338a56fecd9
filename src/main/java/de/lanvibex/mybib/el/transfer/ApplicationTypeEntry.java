package de.lanvibex.mybib.el.transfer;

import java.io.Serializable;

/**
 * Transfer object: entry of an application type's property list (members not known on the client).
 */
public class ApplicationTypeEntry implements Serializable {

	private static final long serialVersionUID = 1L;
}
