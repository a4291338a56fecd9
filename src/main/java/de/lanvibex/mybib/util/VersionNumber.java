/*
 * Keeps the leading run of digits and dots of a version string, split at the dots: "6.4.1-3" gives
 * 6, 4 and 1, and a part that is empty or missing reads as "0".
 */
package de.lanvibex.mybib.util;

/**
 * A version number like "6.4.1-3": its dot-separated parts.
 */
public class VersionNumber {

	private final String[] parts;

	public VersionNumber(String version) {
		String v = version == null ? "" : version.trim();
		int end = 0;
		while (end < v.length() && (Character.isDigit(v.charAt(end)) || v.charAt(end) == '.')) {
			end++;
		}
		parts = v.substring(0, end).split("\\.");
	}

	public String getMajor() {
		return part(0);
	}

	public String getMinor() {
		return part(1);
	}

	private String part(int i) {
		return i < parts.length && parts[i].length() > 0 ? parts[i] : "0";
	}
}
