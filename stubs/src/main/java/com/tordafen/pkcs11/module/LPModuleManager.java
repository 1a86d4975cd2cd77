/*
 * Stand-in for the maker's PKCS#11 library com.tordafen.pkcs11 (not available): the tokens of a
 * module, read through the JDK's PKCS#11 wrapper (sun.security.pkcs11.wrapper).
 */
package com.tordafen.pkcs11.module;

import com.tordafen.pkcs11.session.login.PINProvider;
import com.tordafen.pkcs11.token.LPToken;
import com.tordafen.pkcs11.token.LPTokenInfo;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import sun.security.pkcs11.wrapper.CK_TOKEN_INFO;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Constants;
import sun.security.pkcs11.wrapper.PKCS11Exception;

/**
 * Settings for the tokens of a module: who gives PINs, the certificates that complete an entry's
 * path and the provider that checks them.
 */
public class LPModuleManager {

	private final LPModule module;
	private final PINProvider pinProvider;
	private X509Certificate[] trustCertificates;
	private String provider;

	private LPModuleManager(LPModule module, PINProvider pinProvider) {
		this.module = module;
		this.pinProvider = pinProvider;
	}

	/**
	 * Makes the module's manager; the module keeps it for the selectors.
	 * 
	 * @param module
	 *            the module
	 * @param pinProvider
	 *            asked for a PIN when none was given, may be null
	 * @return the manager
	 */
	public static LPModuleManager getInstance(LPModule module, PINProvider pinProvider) {
		synchronized (module) {
			module.manager = new LPModuleManager(module, pinProvider);
			return module.manager;
		}
	}

	/**
	 * Sets the certificates that complete a key entry's path when the token holds only part of it.
	 * 
	 * @param trustCertificates
	 *            the certificates, may be null
	 */
	public void setTrustCertificates(X509Certificate[] trustCertificates) {
		this.trustCertificates = trustCertificates;
	}

	public X509Certificate[] getTrustCertificates() {
		return trustCertificates;
	}

	/**
	 * Sets the JCE provider that checks the signatures when a path is completed.
	 * 
	 * @param provider
	 *            the provider's name, null for the installed ones
	 */
	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getProvider() {
		return provider;
	}

	public PINProvider getPINProvider() {
		return pinProvider;
	}

	public LPModule getModule() {
		return module;
	}

	/**
	 * Reads the module's slots.
	 * 
	 * @return a token for each slot that holds an initialized token
	 * @throws IOException
	 *             when the module can't be loaded or read
	 */
	public List<LPToken> getTokens() throws IOException {
		PKCS11 pkcs11 = module.getPKCS11();
		List<LPToken> tokens = new ArrayList<>();
		try {
			for (long slot : pkcs11.C_GetSlotList(true)) {
				CK_TOKEN_INFO info = pkcs11.C_GetTokenInfo(slot);
				if ((info.flags & PKCS11Constants.CKF_TOKEN_INITIALIZED) != 0) {
					LPTokenInfo tokenInfo = new LPTokenInfo(new String(info.label).trim(), new String(info.manufacturerID).trim(),
							new String(info.serialNumber).trim());
					tokens.add(new LPToken(this, slot, tokenInfo));
				}
			}
		} catch (PKCS11Exception e) {
			throw new IOException("Reading the tokens of module " + module.getName() + " failed: " + e.getMessage(), e);
		}
		return tokens;
	}
}
