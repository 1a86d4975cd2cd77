/*
 * Stand-in for the maker's PKCS#11 library com.tordafen.pkcs11 (not available): what a token says
 * of itself (C_GetTokenInfo).
 */
package com.tordafen.pkcs11.token;

/**
 * A token's label, manufacturer and serial number, without the padding spaces.
 */
public class LPTokenInfo {

	private final String label;
	private final String manufacturerID;
	private final String serialNumber;

	public LPTokenInfo(String label, String manufacturerID, String serialNumber) {
		this.label = label;
		this.manufacturerID = manufacturerID;
		this.serialNumber = serialNumber;
	}

	public String getLabel() {
		return label;
	}

	public String getManufacturerID() {
		return manufacturerID;
	}

	public String getSerialNumber() {
		return serialNumber;
	}
}
