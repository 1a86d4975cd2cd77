/*
 * Stand-in for the maker's library com.tordafen.commons (not available): the BouncyCastle provider.
 */
package com.tordafen.commons.cert;

import java.security.Provider;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class SecurityUtils {

	private SecurityUtils() {
	}

	/**
	 * Returns the installed BouncyCastle provider, installing it first if needed.
	 */
	public static synchronized Provider getBouncyCastleProvider() {
		Provider provider = Security.getProvider(BouncyCastleProvider.PROVIDER_NAME);
		if (provider == null) {
			provider = new BouncyCastleProvider();
			Security.addProvider(provider);
		}
		return provider;
	}
}
