/*
 * Stand-in for the maker's library com.tordafen.browser (not available), whose host is the Windows user certificate store:
 * the user's store is a PKCS#12 file named by system properties.
 */
package com.tordafen.browser.keystore.provider;

import com.tordafen.commons.cert.DigestUtils;
import com.tordafen.commons.utils.LPLogger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The read-only "User" key store. {@link #engineLoad} ignores its arguments, as for the Windows store, and reads the PKCS#12
 * file named by {@value LPBrowserProvider#FILE_PROPERTY}, opened (store and keys) with the password
 * {@value LPBrowserProvider#PASSWORD_PROPERTY}. Each key entry is seen under the lower-case hex SHA-1 of its certificate;
 * the password given to {@link #engineGetKey} is not used, as in the Windows store.
 */
class UserKeyStore extends KeyStoreSpi {

	private static final LPLogger logger = LPLogger.getLogger(UserKeyStore.class);

	private final Map<String, KeyStore.PrivateKeyEntry> entries = new LinkedHashMap<String, KeyStore.PrivateKeyEntry>();

	@Override
	public void engineLoad(InputStream stream, char[] password) throws IOException {
		String file = System.getProperty(LPBrowserProvider.FILE_PROPERTY);
		if (file == null) {
			throw new IOException("System property " + LPBrowserProvider.FILE_PROPERTY + " names no user key store file");
		}
		String filePassword = System.getProperty(LPBrowserProvider.PASSWORD_PROPERTY, "");
		KeyStore.PasswordProtection protection = new KeyStore.PasswordProtection(filePassword.toCharArray());
		entries.clear();
		try (InputStream in = new FileInputStream(file)) {
			KeyStore pkcs12 = KeyStore.getInstance("PKCS12");
			pkcs12.load(in, protection.getPassword());
			for (Enumeration<String> aliases = pkcs12.aliases(); aliases.hasMoreElements();) {
				String alias = aliases.nextElement();
				if (pkcs12.isKeyEntry(alias)) {
					KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) pkcs12.getEntry(alias, protection);
					entries.put(DigestUtils.digestCertificateSHA1(entry.getCertificate()), entry);
				}
			}
		} catch (GeneralSecurityException e) {
			throw new IOException(e.getMessage(), e);
		}
		logger.debug("User key store " + file + ": " + entries.size() + " keys");
	}

	@Override
	public Key engineGetKey(String alias, char[] password) {
		KeyStore.PrivateKeyEntry entry = entries.get(alias);
		return entry == null ? null : entry.getPrivateKey();
	}

	@Override
	public Certificate[] engineGetCertificateChain(String alias) {
		KeyStore.PrivateKeyEntry entry = entries.get(alias);
		return entry == null ? null : entry.getCertificateChain();
	}

	@Override
	public Certificate engineGetCertificate(String alias) {
		KeyStore.PrivateKeyEntry entry = entries.get(alias);
		return entry == null ? null : entry.getCertificate();
	}

	@Override
	public String engineGetCertificateAlias(Certificate certificate) {
		for (Map.Entry<String, KeyStore.PrivateKeyEntry> entry : entries.entrySet()) {
			if (entry.getValue().getCertificate().equals(certificate)) {
				return entry.getKey();
			}
		}
		return null;
	}

	@Override
	public Date engineGetCreationDate(String alias) {
		// Gives null for every alias, including ones that exist, whereas the JDK's KeyStoreSpi
		// contract keeps null for an alias that is not in the store.
		return null;
	}

	@Override
	public Enumeration<String> engineAliases() {
		return Collections.enumeration(entries.keySet());
	}

	@Override
	public boolean engineContainsAlias(String alias) {
		return entries.containsKey(alias);
	}

	@Override
	public int engineSize() {
		return entries.size();
	}

	@Override
	public boolean engineIsKeyEntry(String alias) {
		return entries.containsKey(alias);
	}

	@Override
	public boolean engineIsCertificateEntry(String alias) {
		return false;
	}

	@Override
	public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
		throw new KeyStoreException("The user key store is read-only");
	}

	@Override
	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
		throw new KeyStoreException("The user key store is read-only");
	}

	@Override
	public void engineSetCertificateEntry(String alias, Certificate certificate) throws KeyStoreException {
		throw new KeyStoreException("The user key store is read-only");
	}

	@Override
	public void engineDeleteEntry(String alias) throws KeyStoreException {
		throw new KeyStoreException("The user key store is read-only");
	}

	@Override
	public void engineStore(OutputStream stream, char[] password) throws IOException {
		throw new IOException("The user key store is read-only");
	}
}
