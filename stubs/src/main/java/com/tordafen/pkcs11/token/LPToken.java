/*
 * Stand-in for the maker's PKCS#11 library com.tordafen.pkcs11 (not available): a token, with its
 * login and key entries, through the JDK's SunPKCS11 provider.
 */
package com.tordafen.pkcs11.token;

import com.tordafen.commons.utils.LPLogger;
import com.tordafen.pkcs11.key.LPKeyEntry;
import com.tordafen.pkcs11.module.LPModuleManager;
import com.tordafen.pkcs11.provider.LPPkcs11Provider;
import com.tordafen.pkcs11.session.login.PINProvider;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

import sun.security.pkcs11.wrapper.PKCS11Exception;

/**
 * The token in one slot of a module. The user logs in once for all the token's sessions in this
 * JVM: SunPKCS11 lists key entries only after login, so {@link #refreshKeyEntries()} logs in,
 * asking the PIN provider unless {@link Session#login(char[])} was called first.
 */
public class LPToken {

	private static final LPLogger logger = LPLogger.getLogger(LPToken.class);

	/**
	 * A read-only user session on the token.
	 */
	public class Session {

		/**
		 * Logs the user in with the PIN; nothing when already logged in.
		 * 
		 * @param pin
		 *            the PIN
		 * @throws LoginException
		 *             when the PIN is refused; the message carries the token's reason, such as
		 *             CKR_PIN_INCORRECT
		 */
		public void login(char[] pin) throws LoginException {
			LPToken.this.login(pin);
		}
	}

	private final LPModuleManager manager;
	private final LPTokenInfo tokenInfo;
	private final LPPkcs11Provider provider;
	private X509Certificate[] loginItem;

	/**
	 * Made by {@link LPModuleManager#getTokens()}.
	 */
	public LPToken(LPModuleManager manager, long slot, LPTokenInfo tokenInfo) {
		this.manager = manager;
		this.tokenInfo = tokenInfo;
		this.provider = new LPPkcs11Provider(manager.getModule().getLibrary(), slot);
	}

	public LPTokenInfo getTokenInfo() {
		return tokenInfo;
	}

	/**
	 * The token's provider, through which its keys sign.
	 * 
	 * @return the provider
	 */
	public LPPkcs11Provider getProvider() {
		return provider;
	}

	/**
	 * Reads the token's private-key entries, logging in first.
	 * 
	 * @return the entries, each with its certificate path completed by the trust certificates
	 * @throws GeneralSecurityException
	 *             when the login fails or the token can't be read
	 */
	public LPKeyEntry[] refreshKeyEntries() throws GeneralSecurityException {
		KeyStore keyStore = loadKeyStore(null);
		List<LPKeyEntry> entries = new ArrayList<>();
		for (String alias : Collections.list(keyStore.aliases())) {
			Certificate[] chain = keyStore.getCertificateChain(alias);
			if (keyStore.isKeyEntry(alias) && chain != null && chain.length > 0) {
				List<X509Certificate> path = new ArrayList<>();
				for (Certificate certificate : chain) {
					path.add((X509Certificate) certificate);
				}
				complete(path);
				entries.add(new LPKeyEntry(this, alias, path.toArray(new X509Certificate[0])));
			}
		}
		return entries.toArray(new LPKeyEntry[0]);
	}

	/**
	 * Logs in with the PIN, or when it is null with the PIN provider's answer, then opens the
	 * token's key store.
	 * 
	 * @param pin
	 *            the PIN, may be null
	 * @return the key store on the provider's current SunPKCS11
	 * @throws GeneralSecurityException
	 *             when the login fails or the token can't be read
	 */
	public KeyStore loadKeyStore(char[] pin) throws GeneralSecurityException {
		login(pin);
		KeyStore keyStore = KeyStore.getInstance("PKCS11", provider.getDelegate());
		try {
			keyStore.load(null, null);
		} catch (IOException e) {
			throw new KeyStoreException("Reading token " + tokenInfo.getLabel() + " failed: " + e.getMessage(), e);
		}
		return keyStore;
	}

	public Session getUserROSession() {
		return new Session();
	}

	/**
	 * Logs the user out of the token.
	 */
	public void logoutSessions() {
		provider.destroy();
	}

	/**
	 * Names the certificate path that the next PIN request is for.
	 * 
	 * @param path
	 *            the path
	 */
	public void setLoginItem(X509Certificate[] path) {
		loginItem = path;
	}

	public void clearLoginItem() {
		loginItem = null;
	}

	/**
	 * Logs in with the PIN, or with the PIN provider's answer when it is null. SunPKCS11 asks for
	 * the PIN only when the user is not logged in yet.
	 */
	private void login(char[] pin) throws LoginException {
		boolean[] noPin = new boolean[1];
		try {
			provider.getDelegate().login(null, callbacks -> {
				PINProvider pinProvider = manager.getPINProvider();
				char[] value = pin != null ? pin : pinProvider != null ? pinProvider.getPIN(this, loginItem) : null;
				noPin[0] = value == null;
				if (noPin[0]) {
					throw new UnsupportedCallbackException(callbacks[0], "No PIN given");
				}
				((PasswordCallback) callbacks[0]).setPassword(value);
			});
		} catch (LoginException e) {
			String reason = noPin[0] ? "no PIN was given: the PIN request was cancelled or there is no PIN provider" : e.getMessage();
			for (Throwable cause = e; cause != null; cause = cause.getCause()) {
				if (cause instanceof PKCS11Exception) {
					reason = cause.getMessage();
				}
			}
			LoginException failure = new LoginException("Login to token " + tokenInfo.getLabel() + " failed: " + reason);
			failure.initCause(e);
			throw failure;
		}
	}

	/**
	 * Adds the trust certificates that issued the path's last certificate, as long as one does.
	 */
	private void complete(List<X509Certificate> path) {
		X509Certificate[] trusted = manager.getTrustCertificates();
		for (int added = 0; trusted != null && added < trusted.length; added++) {
			X509Certificate last = path.get(path.size() - 1);
			X509Certificate issuer = null;
			for (X509Certificate candidate : trusted) {
				if (issuer == null && !path.contains(candidate) && candidate.getSubjectX500Principal().equals(last.getIssuerX500Principal())
						&& verifies(last, candidate)) {
					issuer = candidate;
				}
			}
			if (issuer == null) {
				return;
			}
			path.add(issuer);
		}
	}

	private boolean verifies(X509Certificate certificate, X509Certificate issuer) {
		try {
			certificate.verify(issuer.getPublicKey(), manager.getProvider());
			return true;
		} catch (GeneralSecurityException e) {
			logger.ignored("Not the issuer: " + issuer.getSubjectX500Principal(), e);
			return false;
		}
	}
}
