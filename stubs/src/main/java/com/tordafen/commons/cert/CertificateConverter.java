/*
 * Stand-in for the maker's library com.tordafen.commons (not available): certificate array conversion.
 */
package com.tordafen.commons.cert;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

public final class CertificateConverter {

	private CertificateConverter() {
	}

	/**
	 * Converts the certificates to X.509 ones; null gives null.
	 */
	public static X509Certificate[] convert(Certificate[] certificates) {
		if (certificates == null) {
			return null;
		}
		X509Certificate[] result = new X509Certificate[certificates.length];
		for (int index = 0; index < certificates.length; index++) {
			result[index] = (X509Certificate) certificates[index];
		}
		return result;
	}
}
