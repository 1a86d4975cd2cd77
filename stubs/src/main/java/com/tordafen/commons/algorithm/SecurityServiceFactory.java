/*
 * Stand-in for the maker's library com.tordafen.commons (not available): JCA service factories.
 */
package com.tordafen.commons.algorithm;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.cert.CertificateFactory;

public final class SecurityServiceFactory {

	private SecurityServiceFactory() {
	}

	public static CertificateFactory createCertificateFactory(String type, Provider provider) throws GeneralSecurityException {
		return provider == null ? CertificateFactory.getInstance(type) : CertificateFactory.getInstance(type, provider);
	}

	public static MessageDigest createMessageDigest(String algorithm) throws GeneralSecurityException {
		return MessageDigest.getInstance(algorithm);
	}
}
