/*
 * Stand-in for the maker's PKCS#11 library com.tordafen.pkcs11 (not available).
 */
package com.tordafen.pkcs11.key.filter;

import com.tordafen.pkcs11.key.LPKeyEntry;

public interface KeyEntryFilter {
	boolean accept(LPKeyEntry keyEntry);
}
