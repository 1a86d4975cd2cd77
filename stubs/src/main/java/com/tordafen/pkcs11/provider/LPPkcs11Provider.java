/*
 * Stand-in for the maker's PKCS#11 library com.tordafen.pkcs11 (not available).
 */
package com.tordafen.pkcs11.provider;

import java.security.Provider;

public class LPPkcs11Provider extends Provider {

	private static final long serialVersionUID = 1L;

	public LPPkcs11Provider() {
		super("LPPkcs11", "1.0", "PKCS#11");
		throw new UnsupportedOperationException();
	}

	public void changeDigestImplementation(DigestImplementationType type) {
		throw new UnsupportedOperationException();
	}

	public void destroy() {
		throw new UnsupportedOperationException();
	}
}
