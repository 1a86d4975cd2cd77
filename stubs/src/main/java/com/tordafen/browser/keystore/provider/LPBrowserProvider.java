/*
 * Stand-in for the maker's library com.tordafen.browser (not available), whose host is the Windows user certificate store.
 */
package com.tordafen.browser.keystore.provider;

import com.tordafen.browser.keystore.BrowserKeyStore;

import java.security.Provider;

public class LPBrowserProvider extends Provider {

	private static final long serialVersionUID = 1L;

	public LPBrowserProvider(BrowserKeyStore keyStore) {
		super("LPBrowser", "1.0", "Browser key stores");
		throw new UnsupportedOperationException();
	}
}
