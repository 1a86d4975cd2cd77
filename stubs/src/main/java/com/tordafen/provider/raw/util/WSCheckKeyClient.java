/*
 * Stand-in for the maker's remote-signing client library com.tordafen.provider.raw (not available).
 */
package com.tordafen.provider.raw.util;

import com.tordafen.provider.raw.keystore.WSPrivateKey;

import java.security.Provider;

public class WSCheckKeyClient {

	public WSCheckKeyClient(WSPrivateKey privateKey, Provider provider) {
		throw new UnsupportedOperationException();
	}

	public void check() throws Exception {
		throw new UnsupportedOperationException();
	}
}
