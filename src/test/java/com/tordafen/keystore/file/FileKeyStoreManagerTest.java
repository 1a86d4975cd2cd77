package com.tordafen.keystore.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tordafen.commons.cert.DigestUtils;
import com.tordafen.commons.cert.PrivateKeyAndCertificates;
import com.tordafen.keystore.LP7Handler;
import com.tordafen.keystore.LPKeystoreConfig;
import com.tordafen.keystore.TestCertificates;
import com.tordafen.keystore.decorator.CertificatePropertyDecorator;
import com.tordafen.keystore.decorator.LP7CertificateDecorator;
import com.tordafen.keystore.key.LP7Key;
import com.tordafen.keystore.key.LP7PersonalKey;
import com.tordafen.keystore.key.LP7TrustKey;
import com.tordafen.keystore.store.LP7Store;

import java.io.File;
import java.io.IOException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file keystore jobs, through FileKeyStoreManager as a caller uses it.
 */
public class FileKeyStoreManagerTest {

	private static final char[] PASSWORD = "secret".toCharArray();

	/** Under the working directory, so that relative paths can be stored. */
	@Rule
	public TemporaryFolder home = new TemporaryFolder(new File("target").getAbsoluteFile());

	private FileKeyStoreManager manager;
	private LP7Handler stores;
	private KeyPair keys;
	private X509Certificate certificate;
	private String alias;

	@Before
	public void createIdentity() throws Exception {
		home.getRoot().mkdirs();
		manager = new FileKeyStoreManager(home.getRoot());
		stores = manager.getStoreDefaultDirectory();
		keys = TestCertificates.keyPair();
		certificate = TestCertificates.selfSigned("CN=Alice, O=Test", keys, false, 30);
		// The alias is the SHA-1 digest of the certificate, as DigestUtils formats it.
		alias = DigestUtils.digestCertificateSHA1(certificate);
	}

	private LP7CertificateDecorator decorator(boolean privateKey) throws Exception {
		return new CertificatePropertyDecorator(alias, "Alice", "Alice's key", null, null, new Certificate[] { certificate }, privateKey);
	}

	private LP7Key storePersonalKey(LP7Handler store) throws Exception {
		return manager.storeDecoratorAndKey(store, alias, PASSWORD, keys.getPrivate(), new Certificate[] { certificate }, decorator(true), null);
	}

	/**
	 * Verifies with the test certificate's public key, so it passes only for the matching private
	 * key.
	 */
	private void assertSigns(PrivateKey privateKey) throws Exception {
		Signature signer = Signature.getInstance("SHA256withRSA");
		signer.initSign(privateKey);
		signer.update(new byte[] { 1, 2, 3 });
		byte[] signature = signer.sign();
		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(certificate);
		verifier.update(new byte[] { 1, 2, 3 });
		assertTrue(verifier.verify(signature));
	}

	@Test
	public void trustStoreKeepsCertificates() throws Exception {
		LP7Handler trust = manager.createTrustStore(stores, "trusted");
		manager.storeDecorator(trust, alias, decorator(false));

		List<LP7Handler> trustStores = manager.getTrustStores(stores);
		assertEquals(1, trustStores.size());
		assertEquals("trusted", trustStores.get(0).getAlias());
		List<LP7Key> keyList = manager.getKeys(trustStores.get(0));
		assertEquals(1, keyList.size());
		assertTrue(keyList.get(0) instanceof LP7TrustKey);
		assertTrue(manager.doesExist(trust, alias));

		LP7CertificateDecorator loaded = manager.loadKeyDecorator(manager.getKey(trust, alias));
		assertEquals("Alice", loaded.getName());
		assertEquals("Alice's key", loaded.getDescription());
		// From the DN "CN=Alice, O=Test" the property holds the values in reverse order: "Test,
		// Alice".
		assertEquals("Test, Alice", loaded.getProperty("key.dn"));
		// key.id is the raw SHA-1 of the DER-encoded certificate.
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded()), (byte[]) loaded.getProperty("key.id"));
		assertArrayEquals(new Certificate[] { certificate }, loaded.getCertificatePath());
		assertFalse(loaded.getContainPrivateKey());

		manager.removeKey(trust, alias);
		assertFalse(manager.doesExist(trust, alias));
		assertTrue(manager.getKeys(trust).isEmpty());
	}

	@Test
	public void personalStoreLoadsPkcs12Keys() throws Exception {
		LP7Handler personal = manager.createPersonalStore(stores, "personal");
		LP7Key key = storePersonalKey(personal);
		// A personal key makes two files in the store directory, both named by the alias: the
		// PKCS#12 file and the decorator.
		File pkcs12 = new File(personal.getDirectory(), alias + HandlerFileSuffix.PKCS12_SUFFIX);
		assertTrue(pkcs12.isFile());
		assertTrue(new File(personal.getDirectory(), alias + HandlerFileSuffix.DECORATOR_SUFFIX).isFile());

		PrivateKeyAndCertificates loaded = manager.loadPkcs12StaticKey(manager.getKey(personal, alias), PASSWORD, null);
		assertSigns(loaded.getPrivateKey());
		assertArrayEquals(new Certificate[] { certificate }, loaded.getCertificates());
		// The dynamic load reads the PKCS#12 file from the path it is given.
		assertSigns(manager.loadPkcs12DynamicKey(key, pkcs12.getPath(), PASSWORD, null).getPrivateKey());
		try {
			// A wrong password must throw an IOException and never return a key.
			manager.loadPkcs12StaticKey(key, "wrong".toCharArray(), null);
			fail("a wrong password loaded the key");
		} catch (IOException expected) {
			// the password does not open the PKCS#12 file
		}
	}

	@Test
	public void virtualStoreWithAbsolutePaths() throws Exception {
		checkVirtualStore(false);
	}

	@Test
	public void virtualStoreWithRelativePaths() throws Exception {
		checkVirtualStore(true);
	}

	private void checkVirtualStore(boolean relative) throws Exception {
		// A global setting, so the finally block resets it for the other tests.
		LPKeystoreConfig.setUseRelativePaths(relative);
		try {
			LP7Handler personal = manager.createPersonalStore(stores, "personal");
			LP7Key personalKey = storePersonalKey(personal);
			LP7Key trustKey = manager.storeDecorator(manager.createTrustStore(stores, "trusted"), alias, decorator(false));

			LP7Handler virtual = manager.createVirtualStore(stores, "virtual");
			manager.copyKey(virtual, personalKey, "alice");
			manager.copyKey(virtual, trustKey, "bob");
			// The virtual store keeps each key as a property "KEY-" plus its name, holding the
			// key's file path. The path is relative only when the setting is on.
			assertEquals(relative, !new File((String) virtual.getProperty("KEY-alice")).isAbsolute());

			// Read again from disk, so the checks below see only what was stored.
			LP7Handler reread = manager.getVirtualStore(stores, "virtual");
			assertEquals(2, manager.getKeys(reread).size());
			assertTrue(manager.getKey(reread, "alice") instanceof LP7PersonalKey);
			assertTrue(manager.getKey(reread, "bob") instanceof LP7TrustKey);

			// Canonical paths on both sides, because the virtual store's rename replaces the old
			// directory path with the new one in its key paths.
			File oldDirectory = personal.getDirectory().getCanonicalFile();
			((LP7Store) personal).rename("personal", "moved");
			File newDirectory = personal.getDirectory().getCanonicalFile();
			((LP7Store) reread).rename(oldDirectory.getPath(), newDirectory.getPath());
			// Only keys of the renamed store move. The trust key keeps its file.
			assertEquals(new File(newDirectory, alias + ".decorator"), manager.getKey(reread, "alice").getFile());
			assertEquals(trustKey.getFile(), manager.getKey(reread, "bob").getFile());

			manager.removeKey(reread, "alice");
			// The removal must also be stored, so a fresh read no longer finds alice.
			assertNull(manager.getKey(manager.getVirtualStore(stores, "virtual"), "alice"));
			assertFalse(manager.doesExist(reread, "alice"));
		} finally {
			LPKeystoreConfig.setUseRelativePaths(false);
		}
	}

	@Test
	public void storesAreRenamedAndKeysCopied() throws Exception {
		LP7Handler personal = manager.createPersonalStore(stores, "first");
		LP7Key personalKey = storePersonalKey(personal);
		LP7Handler trust = manager.createTrustStore(stores, "roots");
		X509Certificate root = TestCertificates.selfSigned("CN=Root", TestCertificates.keyPair(), true, 3650);
		String rootAlias = DigestUtils.digestCertificateSHA1(root);
		LP7Key trustKey = manager.storeDecorator(trust, rootAlias,
				new CertificatePropertyDecorator(rootAlias, "Root", "", null, null, new Certificate[] { root }, false));

		LP7Handler second = manager.createPersonalStore(stores, "second");
		// Copying a personal key to another personal store brings its private key too, so the copy
		// still signs.
		assertSigns(manager.loadPkcs12StaticKey(manager.copyKey(second, personalKey, alias), PASSWORD, null).getPrivateKey());
		LP7Handler otherTrust = manager.createTrustStore(stores, "more");
		assertTrue(manager.copyKey(otherTrust, trustKey, rootAlias).doesExist());

		((LP7Store) personal).rename("first", "renamed");
		((LP7Store) trust).rename("roots", "anchors");
		assertNull(manager.getPersonalStore(stores, "first"));
		assertTrue(manager.doesExist(manager.getPersonalStore(stores, "renamed"), alias));
		assertNull(manager.getTrustStore(stores, "roots"));
		assertTrue(manager.doesExist(manager.getTrustStore(stores, "anchors"), rootAlias));

		List<X509Certificate> all = Arrays.asList(manager.getAllTrustCertificate(stores));
		// Certificates from every store, duplicates kept: Alice in two personal stores and the
		// root in two trust stores make 4.
		assertEquals(4, all.size());
		assertTrue(all.contains(certificate) && all.contains(root));

		// a rename that fails keeps the stores where they are
		assertTrue(new File(stores.getDirectory(), "taken.personal").createNewFile() && new File(stores.getDirectory(), "taken.trusted").createNewFile());
		((LP7Store) personal).rename("renamed", "taken");
		((LP7Store) trust).rename("anchors", "taken");
		// Plain files at the target names make both renames fail. The stores keep their keys in
		// place.
		assertTrue(manager.doesExist(personal, alias) && manager.doesExist(trust, rootAlias));
		// After the failed renames these calls must not throw. Their results are not checked.
		manager.hasBeenModified(personal);
		manager.hasBeenModified(trust);
	}

	@Test
	public void propertiesPersistAndModificationsAreSeen() throws Exception {
		LP7Handler store = manager.createPersonalStore(stores, "personal");
		store.setProperty("colour", "blue");
		store.setProperty("owner", "alice");
		// A removed property must not come back on the next read.
		store.removeProperty("owner");
		// The stored key is also a handler with its own persisted properties.
		LP7Handler key = (LP7Handler) storePersonalKey(store);
		key.setProperty("usage", "signing");

		LP7Handler reread = manager.getPersonalStore(stores, "personal");
		assertEquals("blue", reread.getProperty("colour"));
		assertNull(reread.getProperty("owner"));
		assertEquals("signing", ((LP7Handler) manager.getKey(reread, alias)).getProperty("usage"));

		// A change is reported once: true after it, then false until the next change. It is seen
		// even through another handler for the same store.
		assertFalse(manager.hasBeenModified(reread));
		manager.storeDecorator(store, "other", decorator(true));
		assertTrue(manager.hasBeenModified(reread));
		assertFalse(manager.hasBeenModified(reread));
		manager.removeKey(store, "other");
		assertTrue(manager.hasBeenModified(reread));
		assertFalse(manager.hasBeenModified(reread));
	}
}
