/*
 * Stand-in for the maker's library com.tordafen.fileutils (not available): certificate decoding.
 */
package com.tordafen.fileutils.cert;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public final class X509CertificateLoader {

	private X509CertificateLoader() {
	}

	public static X509Certificate loadCertificate(CertificateFactory factory, byte[] encoded) throws CertificateException {
		return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(encoded));
	}
}
