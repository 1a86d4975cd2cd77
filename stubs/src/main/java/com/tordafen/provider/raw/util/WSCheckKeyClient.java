/*
 * Stand-in for the maker's remote-signing client library com.tordafen.provider.raw (not available).
 */
package com.tordafen.provider.raw.util;

import com.tordafen.provider.raw.keystore.WSPrivateKey;

import java.security.Provider;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;

/**
 * Checks that the raw-signing service holds a key: it has the service sign a fresh random challenge through the key's
 * provider, and verifies the signature with the certificate's public key.
 */
public class WSCheckKeyClient {

	private static final String ALGORITHM = "SHA256withRSA";

	private final WSPrivateKey privateKey;
	private final Provider provider;

	/**
	 * @param provider
	 *            the provider that verifies, when it offers SHA256withRSA; otherwise the JDK's choice
	 */
	public WSCheckKeyClient(WSPrivateKey privateKey, Provider provider) {
		this.privateKey = privateKey;
		this.provider = provider;
	}

	/**
	 * Throws when the service can't be reached, refuses, or answers a signature that does not verify.
	 */
	public void check() throws Exception {
		byte[] challenge = new byte[32];
		new SecureRandom().nextBytes(challenge);
		Signature signer = Signature.getInstance(ALGORITHM, privateKey.getProvider());
		signer.initSign(privateKey);
		signer.update(challenge);
		byte[] signature = signer.sign();
		boolean own = provider != null && provider.getService("Signature", ALGORITHM) != null;
		Signature verifier = own ? Signature.getInstance(ALGORITHM, provider) : Signature.getInstance(ALGORITHM);
		verifier.initVerify(privateKey.getCertificate());
		verifier.update(challenge);
		if (!verifier.verify(signature)) {
			throw new SignatureException("The raw-signing service's signature does not verify with the key's certificate");
		}
	}
}
