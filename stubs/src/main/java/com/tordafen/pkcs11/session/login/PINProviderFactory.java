/*
 * Stand-in for the maker's PKCS#11 library com.tordafen.pkcs11 (not available).
 */
package com.tordafen.pkcs11.session.login;

public class PINProviderFactory {

	public PINProvider create(PINProviderType type) {
		throw new UnsupportedOperationException();
	}
}
