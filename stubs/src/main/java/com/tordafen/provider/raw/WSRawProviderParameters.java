/*
 * Stand-in for the maker's remote-signing client library com.tordafen.provider.raw (not available).
 */
package com.tordafen.provider.raw;

import com.tordafen.commons.net.ProxyResolving.ProxyResolver;

public class WSRawProviderParameters {

	public WSRawProviderParameters(String endpoint) {
		throw new UnsupportedOperationException();
	}

	public void setProxyResolver(ProxyResolver proxyResolver) {
		throw new UnsupportedOperationException();
	}

	public void setConnectionTimeout(int connectionTimeout) {
		throw new UnsupportedOperationException();
	}

	public void setReadTimeout(int readTimeout) {
		throw new UnsupportedOperationException();
	}
}
