/*
 * Stand-in for the maker's library com.tordafen.commons (not available): a private key with its
 * certificate chain, the provider that uses the key and the key's alias.
 */
package com.tordafen.commons.cert;

import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;

/**
 * A private key with its certificate chain, end entity first.
 */
public class PrivateKeyAndCertificates {

	private final PrivateKey privateKey;
	private final Certificate[] certificates;
	private final Provider provider;
	private final String alias;

	public PrivateKeyAndCertificates(PrivateKey privateKey, Certificate[] certificates, Provider provider, String alias) {
		this.privateKey = privateKey;
		this.certificates = certificates;
		this.provider = provider;
		this.alias = alias;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public Certificate[] getCertificates() {
		return certificates;
	}

	public Provider getProvider() {
		return provider;
	}

	public String getAlias() {
		return alias;
	}
}
