/*
 * Stand-in for the maker's remote-signing client library com.tordafen.provider.raw (not available).
 */
package com.tordafen.provider.raw;

import java.security.Provider;

public class LPRawProvider extends Provider {

	private static final long serialVersionUID = 1L;

	public LPRawProvider(WSRawProviderParameters parameters) {
		super("LPRaw", "1.0", "Remote raw signing");
		throw new UnsupportedOperationException();
	}
}
