/*
 * Stand-in for the maker's PKCS#11 library com.tordafen.pkcs11 (not available): picks a key entry
 * of a module by token and key filters.
 */
package com.tordafen.pkcs11.key.filter;

import com.tordafen.pkcs11.key.LPKeyEntry;
import com.tordafen.pkcs11.module.LPModule;
import com.tordafen.pkcs11.token.LPToken;
import com.tordafen.pkcs11.token.filter.LPTokenSelector;
import com.tordafen.pkcs11.utils.filter.FilterBehavior;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStoreException;
import java.util.List;

public class LPKeyEntrySelector {

	private final LPTokenSelector tokenSelector;
	private final KeyEntryFilter filter;
	private FilterBehavior behavior;

	public LPKeyEntrySelector(LPTokenSelector tokenSelector, KeyEntryFilter filter) {
		this.tokenSelector = tokenSelector;
		this.filter = filter;
	}

	/**
	 * Sets what {@link #select(LPModule)} does when the filters accept nothing.
	 * 
	 * @param behavior
	 *            {@link FilterBehavior#SELECT_NONE} to select nothing and say so; null (the
	 *            default) gives null
	 */
	public void setFilterBehavior(FilterBehavior behavior) {
		this.behavior = behavior;
	}

	/**
	 * Selects the first key entry that the key filter accepts, on a token that the token
	 * selector selects; the entries are read without login.
	 * 
	 * @param module
	 *            the module, with the settings of its manager
	 * @return the entry, or null when none is accepted and the behaviour is not SELECT_NONE
	 * @throws KeyStoreException
	 *             with SELECT_NONE, when no key entry matched
	 * @throws IOException
	 *             when the module can't be read
	 * @throws GeneralSecurityException
	 *             when a token can't be read
	 */
	public LPKeyEntry select(LPModule module) throws IOException, GeneralSecurityException {
		List<LPToken> tokens = tokenSelector.select(module);
		for (int index = 0; tokens != null && index < tokens.size(); index++) {
			for (LPKeyEntry entry : tokens.get(index).refreshKeyEntries()) {
				if (filter.accept(entry)) {
					return entry;
				}
			}
		}
		if (behavior == FilterBehavior.SELECT_NONE) {
			throw new KeyStoreException("No key entry matched the token and key filters in module " + module.getName());
		}
		return null;
	}
}
