/*
 * Writes a user key and its two-certificate chain to a PKCS#12 file, names that file and its
 * password in the system properties lp.browser.keystore.file and lp.browser.keystore.password, and
 * stores a personal decorator with MicrosoftKeyDecoratorAccess. The tests then call
 * loadMicrosoftKey with the alias read back from that decorator and expect the key and chain from
 * the file.
 */
package com.tordafen.keystore.key.cluster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tordafen.commons.cert.DigestUtils;
import com.tordafen.commons.cert.PKCS12FileHandler;
import com.tordafen.commons.cert.PrivateKeyAndCertificates;
import com.tordafen.keystore.LP7Handler;
import com.tordafen.keystore.TestCertificates;
import com.tordafen.keystore.decorator.CertificatePropertyDecorator;
import com.tordafen.keystore.decorator.MicrosoftKeyDecoratorAccess;
import com.tordafen.keystore.file.FileKeyStoreManager;
import com.tordafen.keystore.key.LP7Key;

import java.io.File;
import java.security.KeyPair;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Microsoft keys through the "User" store, whose stand-in is a PKCS#12 file.
 */
public class MicrosoftKeysTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private FileKeyStoreManager manager;
	private LP7Key key;
	private String alias;
	private Certificate[] chain;

	@Before
	public void setUp() throws Exception {
		KeyPair caKeys = TestCertificates.keyPair();
		X509Certificate ca = TestCertificates.selfSigned("CN=CA", caKeys, true, 30);
		KeyPair keys = TestCertificates.keyPair();
		chain = new Certificate[] { TestCertificates.issue("CN=User", keys, ca, caKeys.getPrivate(), false, 30), ca };
		File user = folder.newFile("user.p12");
		new PKCS12FileHandler(null).store("my key", "secret".toCharArray(), keys.getPrivate(), chain, user);
		// Set before any load and cleared in tearDown, so they do not reach other tests.
		System.setProperty("lp.browser.keystore.file", user.getPath());
		System.setProperty("lp.browser.keystore.password", "secret");

		// The certificate's SHA-1 serves both as the decorator alias and as the key alias in the
		// access.
		String sha1 = DigestUtils.digestCertificateSHA1(chain[0]);
		manager = new FileKeyStoreManager(folder.getRoot());
		LP7Handler personal = manager.createPersonalStore(manager.getStoreDefaultDirectory(), "personal");
		manager.storeDecorator(personal, sha1, new CertificatePropertyDecorator(sha1, "User", "Windows key", null, null, chain, true,
				new MicrosoftKeyDecoratorAccess(sha1)));
		key = manager.getKey(personal, sha1);
		// The alias comes from the stored and parsed decorator, so its round trip is tested too.
		alias = ((MicrosoftKeyDecoratorAccess) manager.loadKeyDecorator(key).getKeyAccess()).getKeyAlias();
	}

	@After
	public void tearDown() {
		System.clearProperty("lp.browser.keystore.file");
		System.clearProperty("lp.browser.keystore.password");
	}

	@Test
	public void loadsKeyThatSignsWithItsChain() throws Exception {
		PrivateKeyAndCertificates loaded = manager.loadMicrosoftKey(key, alias, null);
		assertArrayEquals(chain, loaded.getCertificates());
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(loaded.getPrivateKey());
		signature.update(new byte[] { 1, 2, 3 });
		byte[] signed = signature.sign();
		// Verifying with the leaf certificate shows the loaded private key belongs to it.
		signature.initVerify(chain[0]);
		signature.update(new byte[] { 1, 2, 3 });
		assertTrue(signature.verify(signed));
	}

	@Test
	public void upperCaseAliasWorksAndUnknownAliasGivesNoKey() throws Exception {
		// The alias is expected to match regardless of case.
		assertArrayEquals(chain, manager.loadMicrosoftKey(key, alias.toUpperCase(), null).getCertificates());
		// Changing the first two characters gives an alias that is not in the file; a result still
		// comes back, but with no private key.
		assertNull(manager.loadMicrosoftKey(key, "00" + alias.substring(2), null).getPrivateKey());
	}
}
