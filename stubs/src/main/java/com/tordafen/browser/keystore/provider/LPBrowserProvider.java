/*
 * Stand-in for the maker's library com.tordafen.browser (not available), whose host is the Windows user certificate store.
 */
package com.tordafen.browser.keystore.provider;

import com.tordafen.browser.keystore.BrowserKeyStore;

import java.security.Provider;

/**
 * Provider of the key store type "User": the user's key store of the browser, here a PKCS#12 file (see {@link UserKeyStore}).
 */
public class LPBrowserProvider extends Provider {

	private static final long serialVersionUID = 1L;

	/** System property: path of the PKCS#12 file that stands in for the Windows user store. */
	public static final String FILE_PROPERTY = "lp.browser.keystore.file";

	/** System property: password of that file and of its keys (empty when not set). */
	public static final String PASSWORD_PROPERTY = "lp.browser.keystore.password";

	public LPBrowserProvider(BrowserKeyStore keyStore) {
		super("LPBrowser", "1.0", "Browser key stores");
		putService(new Service(this, "KeyStore", "User", UserKeyStore.class.getName(), null, null) {
			@Override
			public Object newInstance(Object constructorParameter) {
				return new UserKeyStore();
			}
		});
	}
}
