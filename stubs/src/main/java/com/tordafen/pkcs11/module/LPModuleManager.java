/*
 * Stand-in for the maker's PKCS#11 library com.tordafen.pkcs11 (not available).
 */
package com.tordafen.pkcs11.module;

import com.tordafen.pkcs11.session.login.PINProvider;
import com.tordafen.pkcs11.token.LPToken;

import java.security.cert.X509Certificate;
import java.util.Collection;

public class LPModuleManager {

	public static LPModuleManager getInstance(LPModule module, PINProvider pinProvider) {
		throw new UnsupportedOperationException();
	}

	public void setTrustCertificates(X509Certificate[] trustCertificates) {
		throw new UnsupportedOperationException();
	}

	public void setProvider(String provider) {
		throw new UnsupportedOperationException();
	}

	public LPModule getModule() {
		throw new UnsupportedOperationException();
	}

	public Collection<LPToken> getTokens() {
		throw new UnsupportedOperationException();
	}
}
