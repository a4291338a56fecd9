/*
 * Serializable record of a license: its id, registrar name, authorization code, comment, maximum
 * count and activation code, each readable and replaceable through a getter and setter pair. The
 * fields line up with the parameters of HostService.updateLicense, and HostService.getLicense and
 * getAllLicenses return this type.
 */
package de.lanvibex.mybib.el.transfer;

import de.lanvibex.mybib.el.license.LicenseId;

import java.io.Serializable;

public class License implements Serializable {

	private static final long serialVersionUID = 1L;

	private LicenseId licenseId;
	private String registrarName;
	private String authorizationCode;
	private String comment;
	/**
	 * The initializer is always overwritten because the only constructor assigns maxCount, so an
	 * instance holds exactly the caller's value, unchecked.
	 */
	private int maxCount = 0;
	private String activationCode;

	public License(LicenseId licenseId, String registrarName,
			String authorizationCode, String comment, int maxCount,
			String activationCode) {
		// Stores all values as given, with no null checks.
		super();
		this.licenseId = licenseId;
		this.registrarName = registrarName;
		this.authorizationCode = authorizationCode;
		this.comment = comment;
		this.maxCount = maxCount;
		this.activationCode = activationCode;
	}
	public LicenseId getLicenseId() {
		return licenseId;
	}
	public void setLicenseId(LicenseId licenseId) {
		this.licenseId = licenseId;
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
