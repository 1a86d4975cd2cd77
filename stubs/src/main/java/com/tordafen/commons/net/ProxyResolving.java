/*
 * Stand-in for the maker's library com.tordafen.commons (not available): proxy resolvers.
 */
package com.tordafen.commons.net;

import java.net.Proxy;

public final class ProxyResolving {

	/**
	 * Answers the proxy to use for a connection.
	 */
	public interface ProxyResolver {
		Proxy resolve();
	}

	private ProxyResolving() {
	}

	/**
	 * Returns a resolver that always answers this proxy (none when null).
	 */
	public static ProxyResolver createFixed(Proxy proxy) {
		final Proxy fixed = proxy == null ? Proxy.NO_PROXY : proxy;
		return () -> fixed;
	}
}
