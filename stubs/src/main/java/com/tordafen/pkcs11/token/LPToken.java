/*
 * Stand-in for the maker's PKCS#11 library com.tordafen.pkcs11 (not available).
 */
package com.tordafen.pkcs11.token;

import com.tordafen.pkcs11.key.LPKeyEntry;

import java.security.cert.X509Certificate;

public class LPToken {

	/**
	 * A session on the token.
	 */
	public class Session {
		public void login(char[] pin) {
			throw new UnsupportedOperationException();
		}
	}

	public LPTokenInfo getTokenInfo() {
		throw new UnsupportedOperationException();
	}

	public LPKeyEntry[] refreshKeyEntries() {
		throw new UnsupportedOperationException();
	}

	public Session getUserROSession() {
		throw new UnsupportedOperationException();
	}

	public void logoutSessions() {
		throw new UnsupportedOperationException();
	}

	public void setLoginItem(X509Certificate[] path) {
		throw new UnsupportedOperationException();
	}

	public void clearLoginItem() {
		throw new UnsupportedOperationException();
	}
}
