/*
 * Stand-in for the maker's PKCS#11 library com.tordafen.pkcs11 (not available): what a token asks
 * for a PIN.
 */
package com.tordafen.pkcs11.session.login;

import com.tordafen.pkcs11.token.LPToken;

import java.security.cert.X509Certificate;

/**
 * Gives the PIN of a token when none was given with a login.
 */
public interface PINProvider {

	/**
	 * Asks for the token's PIN.
	 * 
	 * @param token
	 *            the token
	 * @param loginItem
	 *            the certificate path that the PIN is for, null when not known
	 * @return the PIN, or null when none is given (cancelled)
	 */
	char[] getPIN(LPToken token, X509Certificate[] loginItem);
}
