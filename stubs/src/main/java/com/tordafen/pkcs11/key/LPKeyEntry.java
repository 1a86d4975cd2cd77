/*
 * Stand-in for the maker's PKCS#11 library com.tordafen.pkcs11 (not available).
 */
package com.tordafen.pkcs11.key;

import com.tordafen.commons.cert.PrivateKeyAndCertificates;
import com.tordafen.pkcs11.provider.LPPkcs11Provider;
import com.tordafen.pkcs11.token.LPToken;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class LPKeyEntry {

	public String getAlias() {
		throw new UnsupportedOperationException();
	}

	public LPToken getToken() {
		throw new UnsupportedOperationException();
	}

	public X509Certificate[] getCertificatePath() {
		throw new UnsupportedOperationException();
	}

	public PrivateKey getPrivateKey(char[] pin) throws Exception {
		throw new UnsupportedOperationException();
	}

	public LPPkcs11Provider getProvider() {
		throw new UnsupportedOperationException();
	}

	public PrivateKeyAndCertificates createDigitalIdentity() throws Exception {
		throw new UnsupportedOperationException();
	}
}
