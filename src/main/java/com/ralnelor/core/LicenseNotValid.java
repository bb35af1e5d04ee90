/*
 * Checked exception with a message, thrown when license validation fails.
 */
package com.ralnelor.core;

public class LicenseNotValid extends Exception {
	private static final long serialVersionUID = 1L;

	public LicenseNotValid(String message) {
		super(message);
	}
}
