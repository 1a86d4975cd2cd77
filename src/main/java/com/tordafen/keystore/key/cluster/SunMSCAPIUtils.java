/*
 * Loads a private key and its certificate chain from the Windows personal certificate store
 * through the SunMSCAPI provider. It picks the key entry whose certificate SHA-1 digest equals the
 * given alias, and returns them with the store's provider and the lowercased alias.
 */
package com.tordafen.keystore.key.cluster;

import com.tordafen.commons.cert.DigestUtils;
import com.tordafen.commons.cert.PrivateKeyAndCertificates;
import com.tordafen.commons.utils.ValidationUtils;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.util.Enumeration;

public final class SunMSCAPIUtils {

	private SunMSCAPIUtils() {
		super();
	}

	public static PrivateKeyAndCertificates loadMSCAPIKey(String alias, char[] password) throws Exception {
		PrivateKey privateKey = null;
		Certificate[] certificateChain = null;

		KeyStore keyStore = KeyStore.getInstance("Windows-MY", "SunMSCAPI");
		// The Windows-MY store reads its entries from the operating system, so it is loaded with
		// no stream and no password.
		keyStore.load(null, null);

		for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements();) {
			String currentAlias = aliases.nextElement();

			if (keyStore.isKeyEntry(currentAlias)) {
				Certificate certificate = keyStore.getCertificate(currentAlias);
				String certificateDigest = DigestUtils.digestCertificateSHA1(certificate);

				// Matching ignores case and the loop does not stop at a match, so if several key
				// entries share the digest, the last one enumerated wins.
				if (alias.equalsIgnoreCase(certificateDigest)) {
					privateKey = (PrivateKey) keyStore.getKey(currentAlias, password);
					certificateChain = keyStore.getCertificateChain(currentAlias);
				}
			}
		}

		if (privateKey == null) {
			throw new UnrecoverableKeyException("No MSCAPI private key for alias: " + alias);
		}

		if (ValidationUtils.isArrayNullOrEmpty(certificateChain)) {
			throw new UnrecoverableKeyException("No certificate chain for alias: " + alias);
		}
		String normalizedAlias = alias.toLowerCase();
		return new PrivateKeyAndCertificates(privateKey, certificateChain, keyStore.getProvider(), normalizedAlias);
	}

}
