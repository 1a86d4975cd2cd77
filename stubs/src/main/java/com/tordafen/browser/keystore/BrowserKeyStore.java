/*
 * Stand-in for the maker's library com.tordafen.browser (not available), whose host is the Windows user certificate store.
 */
package com.tordafen.browser.keystore;

/**
 * The browser key stores that an {@link com.tordafen.browser.keystore.provider.LPBrowserProvider} can open.
 */
public enum BrowserKeyStore {

	/** The Windows user store ("My"), here a PKCS#12 file named by system properties. */
	INTERNET_EXPLORER_KEYSTORE
}
