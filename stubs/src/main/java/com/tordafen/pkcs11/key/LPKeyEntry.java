/*
 * Stand-in for the maker's PKCS#11 library com.tordafen.pkcs11 (not available): a private key on
 * a token with its certificate path, read through the JDK's SunPKCS11 key store.
 */
package com.tordafen.pkcs11.key;

import com.tordafen.commons.cert.PrivateKeyAndCertificates;
import com.tordafen.pkcs11.provider.LPPkcs11Provider;
import com.tordafen.pkcs11.token.LPToken;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;

/**
 * A private-key entry of a token.
 */
public class LPKeyEntry {

	private final LPToken token;
	private final String alias;
	private final X509Certificate[] certificatePath;

	/**
	 * Made by {@link LPToken#refreshKeyEntries()}.
	 */
	public LPKeyEntry(LPToken token, String alias, X509Certificate[] certificatePath) {
		this.token = token;
		this.alias = alias;
		this.certificatePath = certificatePath;
	}

	/**
	 * The entry's alias in the token's SunPKCS11 key store.
	 * 
	 * @return the alias
	 */
	public String getAlias() {
		return alias;
	}

	public LPToken getToken() {
		return token;
	}

	/**
	 * The certificate path, end entity first.
	 * 
	 * @return the path
	 */
	public X509Certificate[] getCertificatePath() {
		return certificatePath.clone();
	}

	/**
	 * Reads the private key of the entry's certificate, logging in first.
	 * 
	 * @param pin
	 *            the PIN; when null the token's PIN provider is asked, if the user is not logged in
	 * @return the key, usable with {@link #getProvider()}
	 * @throws GeneralSecurityException
	 *             when the login fails or the token holds no private key of the certificate
	 */
	public PrivateKey getPrivateKey(char[] pin) throws GeneralSecurityException {
		KeyStore keyStore = token.loadKeyStore(pin);
		String keyAlias = keyStore.getCertificateAlias(certificatePath[0]);
		Key key = keyAlias != null ? keyStore.getKey(keyAlias, null) : null;
		if (!(key instanceof PrivateKey)) {
			throw new UnrecoverableKeyException("No private key " + alias + " on token " + token.getTokenInfo().getLabel());
		}
		return (PrivateKey) key;
	}

	public LPPkcs11Provider getProvider() {
		return token.getProvider();
	}

	/**
	 * Reads the private key, asking the PIN provider if the user is not logged in.
	 * 
	 * @return the key with its path, provider and alias
	 * @throws GeneralSecurityException
	 *             when the login fails or the key is gone
	 */
	public PrivateKeyAndCertificates createDigitalIdentity() throws GeneralSecurityException {
		return new PrivateKeyAndCertificates(getPrivateKey(null), getCertificatePath(), getProvider(), alias);
	}
}
