/*
 * Stand-in for the maker's PKCS#11 library com.tordafen.pkcs11 (not available).
 */
package com.tordafen.pkcs11.token;

public class LPTokenInfo {

	public String getLabel() {
		throw new UnsupportedOperationException();
	}

	public String getManufacturerID() {
		throw new UnsupportedOperationException();
	}

	public String getSerialNumber() {
		throw new UnsupportedOperationException();
	}
}
