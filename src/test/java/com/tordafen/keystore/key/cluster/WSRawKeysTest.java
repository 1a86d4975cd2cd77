package com.tordafen.keystore.key.cluster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.tordafen.commons.cert.DigestUtils;
import com.tordafen.commons.cert.PKCS12FileHandler;
import com.tordafen.commons.cert.PrivateKeyAndCertificates;
import com.tordafen.fileutils.FileUtilities;
import com.tordafen.keystore.LP7Handler;
import com.tordafen.keystore.TestCertificates;
import com.tordafen.keystore.decorator.CertificatePropertyDecorator;
import com.tordafen.keystore.decorator.WSRawKeyDecoratorAccess;
import com.tordafen.keystore.file.FileKeyStoreManager;
import com.tordafen.keystore.key.LP7Key;
import com.tordafen.provider.raw.LPRawProvider;
import com.tordafen.provider.raw.keystore.WSPrivateKey;
import com.tordafen.provider.raw.server.RawSigningServer;

import java.io.File;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.security.KeyPair;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Remote (WSRaw) keys, signed by the stand-in raw-signing service on a free loopback port.
 */
public class WSRawKeysTest {

	private static final char[] PASSWORD = "secret".toCharArray();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private RawSigningServer server;
	private FileKeyStoreManager manager;
	private LP7Key key;
	private WSRawKeyDecoratorAccess access;
	private X509Certificate certificate;
	private File remote;

	@Before
	public void setUp() throws Exception {
		KeyPair keys = TestCertificates.keyPair();
		certificate = TestCertificates.selfSigned("CN=Remote", keys, false, 30);
		remote = folder.newFile("remote.p12");
		new PKCS12FileHandler(null).store("remote", PASSWORD, keys.getPrivate(), new Certificate[] { certificate }, remote);
		// Port 0 lets the server take any free port. The endpoint below is built from getPort(),
		// so a port is never hard-coded.
		server = new RawSigningServer(0, remote, PASSWORD);

		// The certificate's SHA-1 is both the store alias and the decorator's key, so getKey and
		// loadWSRawKey can find the entry from the certificate alone.
		String sha1 = DigestUtils.digestCertificateSHA1(certificate);
		manager = new FileKeyStoreManager(folder.getRoot());
		LP7Handler personal = manager.createPersonalStore(manager.getStoreDefaultDirectory(), "personal");
		manager.storeDecorator(personal, sha1, new CertificatePropertyDecorator(sha1, "Remote", "WSRaw key", null, null,
				new Certificate[] { certificate }, true, new WSRawKeyDecoratorAccess(sha1, "http://127.0.0.1:" + server.getPort() + "/sign")));
		key = manager.getKey(personal, sha1);
		// The access is read back from the stored decorator rather than reused, so the tests also
		// cover its round trip through the store.
		access = (WSRawKeyDecoratorAccess) manager.loadKeyDecorator(key).getKeyAccess();
	}

	@After
	public void tearDown() {
		// Each test starts its own server, and stopping it here frees the port for the next one.
		server.stop();
	}

	@Test
	public void loadsKeyThatTheServiceSignsWith() throws Exception {
		PrivateKeyAndCertificates loaded = manager.loadWSRawKey(key, access.getRawProviderEndpointAddress(), certificate, PASSWORD,
				Proxy.NO_PROXY, 5000, 5000);
		assertTrue(loaded.getPrivateKey() instanceof WSPrivateKey);
		assertTrue(loaded.getProvider() instanceof LPRawProvider);
		assertArrayEquals(new Certificate[] { certificate }, loaded.getCertificates());
		assertEquals(access.getKeyAlias(), loaded.getAlias());
		// The signature is made through the loaded provider and checked with the default one
		// against the certificate. It verifies only if the service signed with the key stored in
		// remote.p12.
		Signature signature = Signature.getInstance("SHA256withRSA", loaded.getProvider());
		signature.initSign(loaded.getPrivateKey());
		signature.update(new byte[] { 1, 2, 3 });
		byte[] signed = signature.sign();
		signature = Signature.getInstance("SHA256withRSA");
		signature.initVerify(certificate);
		signature.update(new byte[] { 1, 2, 3 });
		assertTrue(signature.verify(signed));
	}

	@Test
	public void loadsLocalKeyFromPkcs12() throws Exception {
		// The trailing arguments add the same PKCS#12 as a local key: its bytes, its password and
		// the SUN provider to open it.
		PrivateKeyAndCertificates loaded = manager.loadWSRawKey(key, access.getRawProviderEndpointAddress(), certificate, PASSWORD,
				Proxy.NO_PROXY, 5000, 5000, FileUtilities.readCompleteFile(remote), PASSWORD, Security.getProvider("SUN"));
		assertEquals(certificate, ((WSPrivateKey) loaded.getPrivateKey()).getLocalKey().getCertificates()[0]);
	}

	@Test
	public void checkKeyPassesOnlyWithRightPasswordAndReachableService() throws Exception {
		String endpoint = access.getRawProviderEndpointAddress();
		// With the right password and a running service, this call must not throw.
		WSRawUtils.loadWSRawKey(certificate, endpoint, Proxy.NO_PROXY, 5000, 5000, PASSWORD, true);
		assertThrows(SignatureException.class,
				() -> WSRawUtils.loadWSRawKey(certificate, endpoint, Proxy.NO_PROXY, 5000, 5000, "wrong".toCharArray(), true));
		int closed;
		// The port is bound and then closed, so nothing listens on it and the call below meets a
		// refused connection.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = socket.getLocalPort();
		}
		assertThrows(SignatureException.class,
				() -> WSRawUtils.loadWSRawKey(certificate, "http://127.0.0.1:" + closed + "/sign", Proxy.NO_PROXY, 5000, 5000, PASSWORD, true));
	}
}
