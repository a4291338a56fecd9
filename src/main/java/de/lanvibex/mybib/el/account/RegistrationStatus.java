/*
 * Registration states for a user account, each carrying a display label.
 */
package de.lanvibex.mybib.el.account;

import java.io.Serializable;

/**
 * User registration status enumeration.
 */
public enum RegistrationStatus implements Serializable {
	ENABLED("Enabled"), DISABLED("Disabled"), PENDING("Pending"), UNKNOWN("Unknown"), ANY("Any");
	
	private String status;
	
	private RegistrationStatus(String status) {
		this.status = status;
	}
	
	/**
	 * Returns the label, so PENDING prints as "Pending" while name() still gives "PENDING".
	 */
	@Override
	public String toString() {
		return status;
	}
}
