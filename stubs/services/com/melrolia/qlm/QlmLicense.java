package com.melrolia.qlm;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.ParseException;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Stand-in for the QLM licence library, which no registry here serves. It has just the members
 * innerID.CheckLicense calls and refuses every licence: whatever is loaded, IsLicenseValid is
 * never true.
 */
public class QlmLicense {
	/** Thrown by the licence library when its private key can't be used. */
	public static class QlmPrivateKeyException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	/** The licensed customer. */
	public class Customer {
		public String getUserCompany() {
			return null;
		}
	}

	private final QlmResult result = new QlmResult();

	public static QlmLicense LoadLicense(Object context, Object key, String licenseFile,
			String productId) throws QlmPrivateKeyException {
		QlmLicense license = new QlmLicense();
		license.result.result = "No licence server: " + licenseFile + " for product " + productId
				+ " is refused.";
		return license;
	}

	public boolean IsLicenseValid(String productId) throws InvalidKeyException,
			IllegalBlockSizeException, UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException, BadPaddingException,
			QlmPrivateKeyException, ParseException {
		return result.valid;
	}

	public Customer getCustomer() {
		return new Customer();
	}

	public Date getExpiryDate() {
		return result.expiryDate;
	}
}
