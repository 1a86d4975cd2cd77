/*
 * Stand-in for the maker's library com.tordafen.browser (not available), whose host is the Windows user certificate store.
 */
package com.tordafen.browser.keystore;

public enum BrowserKeyStore {
	INTERNET_EXPLORER_KEYSTORE
}
