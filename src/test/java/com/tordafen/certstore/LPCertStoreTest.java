/*
 * Builds a keystore home in a temporary folder and fills a personal store and a trust store
 * through FileKeyStoreManager. It then checks how LPCertStore sorts the stored certificates into
 * trust anchors, intermediate certificates and trusted end entities. It also checks that an
 * LPCertStore keeps what it read at construction until update() is called.
 */
package com.tordafen.certstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tordafen.keystore.LP7Handler;
import com.tordafen.keystore.TestCertificates;
import com.tordafen.keystore.decorator.CertificatePropertyDecorator;
import com.tordafen.keystore.file.FileKeyStoreManager;

import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Groups the certificates of a keystore home by trust level.
 */
public class LPCertStoreTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private void store(FileKeyStoreManager manager, LP7Handler store, String alias, X509Certificate... path) throws Exception {
		// Wraps the path in a decorator whose identity and name are both the alias, with an empty
		// description and no icon or border colour, and stores it under the alias; the first
		// certificate of the path is the leaf.
		manager.storeDecorator(store, alias, new CertificatePropertyDecorator(alias, alias, "", null, null, (Certificate[]) path, false));
	}

	@Test
	public void groupsCertificatesByTrustLevel() throws Exception {
		FileKeyStoreManager manager = new FileKeyStoreManager(home.getRoot());
		LP7Handler stores = manager.getStoreDefaultDirectory();
		KeyPair rootKeys = TestCertificates.keyPair();
		KeyPair keys = TestCertificates.keyPair();
		X509Certificate root = TestCertificates.selfSigned("CN=Root CA", rootKeys, true, 3650);
		X509Certificate intermediate = TestCertificates.issue("CN=Sub CA", keys, root, rootKeys.getPrivate(), true, 1000);
		X509Certificate user = TestCertificates.issue("CN=User", keys, intermediate, keys.getPrivate(), false, 365);
		store(manager, manager.createPersonalStore(stores, "personal"), "user", user, intermediate, root);
		// Both are self-signed non-CA certificates whose validity differs by one day: the test
		// expects 2920 days to count as a trust anchor and 2919 days as a trusted end entity.
		X509Certificate eightYears = TestCertificates.selfSigned("CN=Eight years", keys, false, 2920);
		X509Certificate lessThanEight = TestCertificates.selfSigned("CN=Less than eight", keys, false, 2919);
		LP7Handler trust = manager.createTrustStore(stores, "trusted");
		store(manager, trust, "eight", eightYears);
		store(manager, trust, "less", lessThanEight);

		LPCertStore certStore = new LPCertStore(home.getRoot());
		Set<X509Certificate> anchors = new HashSet<X509Certificate>();
		for (TrustAnchor anchor : certStore.getTrustAnchors()) {
			anchors.add(anchor.getTrustedCert());
		}
		// The user certificate of the personal store appears in none of the three groups.
		assertEquals(new HashSet<X509Certificate>(Arrays.asList(root, eightYears)), anchors);
		assertEquals(Collections.singleton(intermediate), certStore.getIntermediateCertificates());
		assertEquals(Collections.singleton(lessThanEight), certStore.getTrustEndEntities());

		X509Certificate later = TestCertificates.selfSigned("CN=Later", keys, false, 30);
		store(manager, manager.createTrustStore(stores, "later"), "later", later);
		// The store added after construction stays unseen until update() rereads the home; the
		// anchor count then stays 2 because the 30-day certificate is an end entity.
		assertFalse(certStore.getTrustEndEntities().contains(later));
		certStore.update();
		assertTrue(certStore.getTrustEndEntities().contains(later));
		assertEquals(2, certStore.getTrustAnchors().size());
	}
}
