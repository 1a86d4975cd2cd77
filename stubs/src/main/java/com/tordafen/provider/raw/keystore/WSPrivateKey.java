/*
 * Stand-in for the maker's remote-signing client library com.tordafen.provider.raw (not available).
 */
package com.tordafen.provider.raw.keystore;

import com.tordafen.commons.cert.PrivateKeyAndCertificates;

import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;

public class WSPrivateKey implements PrivateKey {

	private static final long serialVersionUID = 1L;

	public WSPrivateKey(Certificate certificate, char[] password, Provider provider, PrivateKeyAndCertificates localKey) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getAlgorithm() {
		throw new UnsupportedOperationException();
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
