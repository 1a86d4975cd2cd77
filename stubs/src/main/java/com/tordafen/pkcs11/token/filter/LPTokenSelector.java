/*
 * Stand-in for the maker's PKCS#11 library com.tordafen.pkcs11 (not available).
 */
package com.tordafen.pkcs11.token.filter;

import com.tordafen.pkcs11.utils.filter.FilterBehavior;

public class LPTokenSelector {

	public LPTokenSelector(TokenFilter filter) {
		throw new UnsupportedOperationException();
	}

	public void setFilterBehavior(FilterBehavior behavior) {
		throw new UnsupportedOperationException();
	}
}
