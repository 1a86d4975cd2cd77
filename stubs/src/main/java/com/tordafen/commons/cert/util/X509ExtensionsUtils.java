/*
 * Stand-in for the maker's library com.tordafen.commons (not available): key identifier extensions.
 */
package com.tordafen.commons.cert.util;

import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;

public final class X509ExtensionsUtils {

	private X509ExtensionsUtils() {
	}

	/**
	 * Returns true when the subject's authority key identifier names the issuer's subject key
	 * identifier, or when either extension (or the key identifier inside it) is absent.
	 */
	public static boolean checkKeyIdentifier(X509Certificate subject, X509Certificate issuer) {
		byte[] authority = subject.getExtensionValue(Extension.authorityKeyIdentifier.getId());
		byte[] subjectKey = issuer.getExtensionValue(Extension.subjectKeyIdentifier.getId());
		if (authority == null || subjectKey == null) {
			return true;
		}
		byte[] keyIdentifier = AuthorityKeyIdentifier.getInstance(ASN1OctetString.getInstance(authority).getOctets()).getKeyIdentifier();
		return keyIdentifier == null
				|| Arrays.equals(keyIdentifier, SubjectKeyIdentifier.getInstance(ASN1OctetString.getInstance(subjectKey).getOctets()).getKeyIdentifier());
	}
}
