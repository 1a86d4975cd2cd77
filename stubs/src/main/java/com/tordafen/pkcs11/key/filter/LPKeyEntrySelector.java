/*
 * Stand-in for the maker's PKCS#11 library com.tordafen.pkcs11 (not available).
 */
package com.tordafen.pkcs11.key.filter;

import com.tordafen.pkcs11.key.LPKeyEntry;
import com.tordafen.pkcs11.module.LPModule;
import com.tordafen.pkcs11.token.filter.LPTokenSelector;
import com.tordafen.pkcs11.utils.filter.FilterBehavior;

public class LPKeyEntrySelector {

	public LPKeyEntrySelector(LPTokenSelector tokenSelector, KeyEntryFilter filter) {
		throw new UnsupportedOperationException();
	}

	public void setFilterBehavior(FilterBehavior behavior) {
		throw new UnsupportedOperationException();
	}

	public LPKeyEntry select(LPModule module) throws Exception {
		throw new UnsupportedOperationException();
	}
}
