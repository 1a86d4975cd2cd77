/*
 * Makes RSA key pairs and X.509 v3 certificates for the tests, each with subject and authority key
 * identifiers and, for a CA, basic constraints; selfSigned is issue with no issuer certificate and
 * the subject's own private key.
 */
package com.tordafen.keystore;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Test data: RSA keys and X.509 certificates made with BouncyCastle.
 */
public final class TestCertificates {

	private static final long ONE_DAY_IN_MS = 24L * 60 * 60 * 1000;

	/**
	 * Starts at the current time in milliseconds and is incremented atomically, so every
	 * certificate made in one run gets its own serial number.
	 */
	private static final AtomicLong SERIAL = new AtomicLong(System.currentTimeMillis());

	private TestCertificates() {
	}

	public static KeyPair keyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	/**
	 * A self-signed certificate.
	 */
	public static X509Certificate selfSigned(String dn, KeyPair keys, boolean ca, int days) throws Exception {
		return issue(dn, keys, null, keys.getPrivate(), ca, days);
	}

	/**
	 * A certificate for the subject's keys, signed by the issuer (self-signed when the issuer is null),
	 * with key identifiers and, for a CA, basic constraints.
	 */
	public static X509Certificate issue(String dn, KeyPair subject, X509Certificate issuer, PrivateKey issuerKey, boolean ca, int days) throws Exception {
		// The validity starts one day back, so a certificate is valid at once and ends days minus
		// one day from now: days = 30 gives a notAfter 29 days ahead. The product days *
		// ONE_DAY_IN_MS is computed in long.
		Date notBefore = new Date(System.currentTimeMillis() - ONE_DAY_IN_MS);
		X500Principal subjectName = new X500Principal(dn);
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer == null ? subjectName : issuer.getSubjectX500Principal(),
				BigInteger.valueOf(SERIAL.incrementAndGet()), notBefore, new Date(notBefore.getTime() + days * ONE_DAY_IN_MS), subjectName,
				subject.getPublic());
		JcaX509ExtensionUtils extensions = new JcaX509ExtensionUtils();
		builder.addExtension(Extension.subjectKeyIdentifier, false, extensions.createSubjectKeyIdentifier(subject.getPublic()));
		// A self-signed certificate takes its authority key identifier from its own public key, an
		// issued one from the issuer certificate.
		builder.addExtension(Extension.authorityKeyIdentifier, false,
				issuer == null ? extensions.createAuthorityKeyIdentifier(subject.getPublic()) : extensions.createAuthorityKeyIdentifier(issuer));
		// A non-CA certificate gets no basic constraints extension at all; a CA gets a critical
		// one with cA set.
		if (ca) {
			builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		}
		// Signs with SHA256withRSA, so issuerKey must be an RSA key.
		return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
	}
}
