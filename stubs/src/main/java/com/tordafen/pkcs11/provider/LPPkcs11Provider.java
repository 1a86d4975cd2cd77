/*
 * Stand-in for the maker's PKCS#11 library com.tordafen.pkcs11 (not available): the provider of a
 * token's keys, handing its services on to the JDK's SunPKCS11 provider for the token's slot.
 */
package com.tordafen.pkcs11.provider;

import com.tordafen.commons.utils.LPLogger;

import java.io.File;
import java.security.AuthProvider;
import java.security.Provider;
import java.security.Security;
import java.util.Set;

import javax.security.auth.login.LoginException;

/**
 * The services of a SunPKCS11 provider configured for one slot. With the digest implementation
 * {@link DigestImplementationType#EXTERNAL}, the token's hash-and-sign mechanisms are disabled, so
 * SunPKCS11 computes the digest in software and the token only signs it (CKM_RSA_PKCS,
 * CKM_ECDSA). A change of digest implementation applies to the keys read after it.
 */
public class LPPkcs11Provider extends Provider {

	private static final long serialVersionUID = 1L;

	private static final LPLogger logger = LPLogger.getLogger(LPPkcs11Provider.class);

	private static final String HASH_AND_SIGN_MECHANISMS = "CKM_SHA1_RSA_PKCS\nCKM_SHA224_RSA_PKCS\nCKM_SHA256_RSA_PKCS\n"
			+ "CKM_SHA384_RSA_PKCS\nCKM_SHA512_RSA_PKCS\nCKM_ECDSA_SHA1\nCKM_ECDSA_SHA224\nCKM_ECDSA_SHA256\nCKM_ECDSA_SHA384\nCKM_ECDSA_SHA512\n";

	private final File library;
	private final long slot;
	private DigestImplementationType digestImplementation = DigestImplementationType.INTERNAL;
	private transient AuthProvider delegate;

	/**
	 * The provider of a slot; SunPKCS11 is configured on first use.
	 * 
	 * @param library
	 *            the PKCS#11 library
	 * @param slot
	 *            the slot id
	 */
	public LPPkcs11Provider(File library, long slot) {
		super("LPPkcs11-" + slot, "1.0", "PKCS#11 token in slot " + slot + " of " + library);
		this.library = library;
		this.slot = slot;
	}

	/**
	 * Returns the slot's SunPKCS11 provider for the current digest implementation.
	 * 
	 * @return the provider
	 */
	public synchronized AuthProvider getDelegate() {
		if (delegate == null) {
			String configuration = "--name=LP" + slot + "\nlibrary=" + library.getPath() + "\nslot=" + slot + "\n";
			if (digestImplementation == DigestImplementationType.EXTERNAL) {
				configuration += "disabledMechanisms = {\n" + HASH_AND_SIGN_MECHANISMS + "}\n";
			}
			delegate = (AuthProvider) Security.getProvider("SunPKCS11").configure(configuration);
		}
		return delegate;
	}

	/**
	 * Chooses where the digest of a signature is computed: on the token or in software.
	 * 
	 * @param type
	 *            the digest implementation
	 */
	public synchronized void changeDigestImplementation(DigestImplementationType type) {
		if (type != digestImplementation) {
			digestImplementation = type;
			delegate = null;
		}
	}

	@Override
	public Service getService(String type, String algorithm) {
		return getDelegate().getService(type, algorithm);
	}

	@Override
	public Set<Service> getServices() {
		return getDelegate().getServices();
	}

	/**
	 * Releases the token: logs the user out. The user is logged in for the whole JVM, so this ends
	 * the login of every provider on the slot. The library stays initialized, as finalizing it would
	 * break every SunPKCS11 provider on it.
	 */
	public void destroy() {
		try {
			getDelegate().logout();
		} catch (LoginException e) {
			logger.warn("Logout from slot " + slot + " failed", e);
		}
	}
}
