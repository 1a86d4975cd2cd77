/*
 * Stand-in for the maker's library com.tordafen.commons (not available): certificate digests.
 */
package com.tordafen.commons.cert;

import com.tordafen.fileutils.codecs.BinaryCodecs;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.Certificate;

public final class DigestUtils {

	private DigestUtils() {
	}

	/**
	 * Returns the lower-case hex SHA-1 of the encoded certificate.
	 */
	public static String digestCertificateSHA1(Certificate certificate) throws GeneralSecurityException {
		return BinaryCodecs.HEX.encode(MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded()));
	}
}
