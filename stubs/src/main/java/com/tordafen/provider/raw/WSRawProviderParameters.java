/*
 * Stand-in for the maker's remote-signing client library com.tordafen.provider.raw (not available).
 */
package com.tordafen.provider.raw;

import com.tordafen.commons.net.ProxyResolving;
import com.tordafen.commons.net.ProxyResolving.ProxyResolver;

/**
 * Where and how an {@link LPRawProvider} reaches the raw-signing service: the endpoint URL, the proxy and the timeouts
 * in milliseconds (0: none).
 */
public class WSRawProviderParameters {

	private final String endpoint;
	private ProxyResolver proxyResolver = ProxyResolving.createFixed(null);
	private int connectionTimeout;
	private int readTimeout;

	public WSRawProviderParameters(String endpoint) {
		this.endpoint = endpoint;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public ProxyResolver getProxyResolver() {
		return proxyResolver;
	}

	public void setProxyResolver(ProxyResolver proxyResolver) {
		this.proxyResolver = proxyResolver;
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}
}
