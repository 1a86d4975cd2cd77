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

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Constants;
import sun.security.pkcs11.wrapper.PKCS11Exception;

/**
 * The token in one slot of a module. The user logs in once for all the token's sessions in this
 * JVM. Before login, {@link #refreshKeyEntries()} lists the token's certificates, which are public;
 * a key entry logs in when its private key is read, asking the PIN provider only when no PIN is
 * given.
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
	private final long slot;
	private final LPTokenInfo tokenInfo;
	private final LPPkcs11Provider provider;
	private X509Certificate[] loginItem;

	/**
	 * Made by {@link LPModuleManager#getTokens()}.
	 */
	public LPToken(LPModuleManager manager, long slot, LPTokenInfo tokenInfo) {
		this.manager = manager;
		this.slot = slot;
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
	 * Reads the token's key entries without logging in. Before login, each certificate of the
	 * token is an entry, its key found when {@link LPKeyEntry#getPrivateKey(char[])} logs in; once
	 * the user is logged in, the entries are the private-key entries of the SunPKCS11 key store.
	 * 
	 * @return the entries, each with its certificate path completed by the token's certificates
	 *         and the trust certificates
	 * @throws GeneralSecurityException
	 *             when the token can't be read
	 */
	public LPKeyEntry[] refreshKeyEntries() throws GeneralSecurityException {
		List<LPKeyEntry> entries = new ArrayList<>();
		Map<X509Certificate, String> certificates = readCertificates();
		if (certificates != null) {
			for (Map.Entry<X509Certificate, String> certificate : certificates.entrySet()) {
				List<X509Certificate> path = new ArrayList<>(List.of(certificate.getKey()));
				complete(path, certificates.keySet());
				entries.add(new LPKeyEntry(this, certificate.getValue(), path.toArray(new X509Certificate[0])));
			}
			return entries.toArray(new LPKeyEntry[0]);
		}
		KeyStore keyStore = loadKeyStore(null);
		for (String alias : Collections.list(keyStore.aliases())) {
			Certificate[] chain = keyStore.getCertificateChain(alias);
			if (keyStore.isKeyEntry(alias) && chain != null && chain.length > 0) {
				List<X509Certificate> path = new ArrayList<>();
				for (Certificate certificate : chain) {
					path.add((X509Certificate) certificate);
				}
				complete(path, Collections.emptyList());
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
	 * Reads the token's certificates, which are public objects, in a session of its own, unless
	 * the user is logged in.
	 * 
	 * @return each certificate with its label, or null when the user is logged in
	 */
	private Map<X509Certificate, String> readCertificates() throws GeneralSecurityException {
		try {
			PKCS11 pkcs11 = manager.getModule().getPKCS11();
			long session = pkcs11.C_OpenSession(slot, PKCS11Constants.CKF_SERIAL_SESSION, null, null);
			try {
				long state = pkcs11.C_GetSessionInfo(session).state;
				if (state == PKCS11Constants.CKS_RO_USER_FUNCTIONS || state == PKCS11Constants.CKS_RW_USER_FUNCTIONS) {
					return null;
				}
				Map<X509Certificate, String> certificates = new LinkedHashMap<>();
				CertificateFactory factory = CertificateFactory.getInstance("X.509");
				pkcs11.C_FindObjectsInit(session, new CK_ATTRIBUTE[] { new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_CERTIFICATE),
						new CK_ATTRIBUTE(PKCS11Constants.CKA_CERTIFICATE_TYPE, PKCS11Constants.CKC_X_509) });
				for (long[] found = pkcs11.C_FindObjects(session, 16); found.length > 0; found = pkcs11.C_FindObjects(session, 16)) {
					for (long object : found) {
						CK_ATTRIBUTE[] attributes = { new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE), new CK_ATTRIBUTE(PKCS11Constants.CKA_LABEL) };
						pkcs11.C_GetAttributeValue(session, object, attributes);
						X509Certificate certificate = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(attributes[0].getByteArray()));
						char[] label = attributes[1].getCharArray();
						certificates.put(certificate, label != null && label.length > 0 ? new String(label) : certificate.getSubjectX500Principal().getName());
					}
				}
				pkcs11.C_FindObjectsFinal(session);
				return certificates;
			} finally {
				pkcs11.C_CloseSession(session);
			}
		} catch (IOException | PKCS11Exception e) {
			throw new KeyStoreException("Reading token " + tokenInfo.getLabel() + " failed: " + e.getMessage(), e);
		}
	}

	/**
	 * Adds the certificates, of the token or trusted, that issued the path's last certificate, as
	 * long as one does.
	 */
	private void complete(List<X509Certificate> path, Collection<X509Certificate> onToken) {
		List<X509Certificate> trusted = new ArrayList<>(onToken);
		if (manager.getTrustCertificates() != null) {
			trusted.addAll(Arrays.asList(manager.getTrustCertificates()));
		}
		for (int added = 0; added < trusted.size(); added++) {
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
