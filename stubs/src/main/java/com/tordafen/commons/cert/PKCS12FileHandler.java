/*
 * Stand-in for the maker's library com.tordafen.commons (not available): PKCS#12 files over the JDK's KeyStore.
 */
package com.tordafen.commons.cert;

import com.tordafen.fileutils.FileUtilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Enumeration;

/**
 * Reads and writes PKCS#12 files, with the named JCE provider when it is not null.
 */
public class PKCS12FileHandler {

	private final String provider;

	public PKCS12FileHandler(String provider) {
		this.provider = provider;
	}

	public PrivateKeyAndCertificates load(File file, char[] password) throws IOException {
		return load(FileUtilities.readCompleteFile(file), password);
	}

	/**
	 * Returns the first key entry; a wrong password throws an IOException.
	 */
	public PrivateKeyAndCertificates load(byte[] data, char[] password) throws IOException {
		try {
			KeyStore keyStore = createKeyStore();
			keyStore.load(new ByteArrayInputStream(data), password);
			for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements();) {
				String alias = aliases.nextElement();
				if (keyStore.isKeyEntry(alias)) {
					return new PrivateKeyAndCertificates((PrivateKey) keyStore.getKey(alias, password), keyStore.getCertificateChain(alias),
							keyStore.getProvider(), alias);
				}
			}
			throw new IOException("No key entry in the PKCS#12 data");
		} catch (GeneralSecurityException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Writes a PKCS#12 file holding this one entry.
	 */
	public void store(String alias, char[] password, PrivateKey privateKey, Certificate[] chain, File file) throws IOException {
		try {
			KeyStore keyStore = createKeyStore();
			keyStore.load(null, null);
			keyStore.setKeyEntry(alias, privateKey, password, chain);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			keyStore.store(out, password);
			FileUtilities.writeCompleteFile(file, out.toByteArray());
		} catch (GeneralSecurityException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	private KeyStore createKeyStore() throws GeneralSecurityException {
		return provider == null ? KeyStore.getInstance("PKCS12") : KeyStore.getInstance("PKCS12", provider);
	}
}
