/*
 * Stand-in for the maker's remote-signing client library com.tordafen.provider.raw (not available).
 */
package com.tordafen.provider.raw.keystore;

import com.tordafen.commons.cert.PrivateKeyAndCertificates;

import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;

/**
 * A private key kept by a remote raw-signing service, named there by its certificate; it has no encoding, since it never
 * leaves the service. It may carry a local copy of the key, loaded from PKCS#12.
 */
public class WSPrivateKey implements PrivateKey {

	private static final long serialVersionUID = 1L;

	private final Certificate certificate;
	private final char[] password;
	private final transient Provider provider;
	private final transient PrivateKeyAndCertificates localKey;

	public WSPrivateKey(Certificate certificate, char[] password, Provider provider, PrivateKeyAndCertificates localKey) {
		this.certificate = certificate;
		this.password = password == null ? new char[0] : password.clone();
		this.provider = provider;
		this.localKey = localKey;
	}

	public Certificate getCertificate() {
		return certificate;
	}

	public char[] getPassword() {
		return password.clone();
	}

	/**
	 * Returns the provider that signs with this key.
	 */
	public Provider getProvider() {
		return provider;
	}

	/**
	 * Returns the local key loaded from PKCS#12, or null.
	 */
	public PrivateKeyAndCertificates getLocalKey() {
		return localKey;
	}

	@Override
	public String getAlgorithm() {
		return certificate.getPublicKey().getAlgorithm();
	}

	@Override
	public String getFormat() {
		return null;
	}

	@Override
	public byte[] getEncoded() {
		return null;
	}
}
