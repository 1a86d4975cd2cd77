/*
 * Builds two SoftHSM2 tokens once for the class and writes key entries with the platform's
 * SunPKCS11 provider. The tests load them back through FileKeyStoreManager.loadPkcs11Key and
 * PKCS11KeyLoader.load: by the SHA-1 of a certificate, with a wrong PIN, without asking the PIN
 * provider, with the library from a modules repository, and by a token and entry named in a stored
 * decorator. The class is skipped when the library or SOFTHSM2_CONF is missing, and each test ends
 * by logging out every token's sessions.
 */
package com.tordafen.keystore.key.cluster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.AuthProvider;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.tordafen.commons.cert.PrivateKeyAndCertificates;
import com.tordafen.keystore.LP7Handler;
import com.tordafen.keystore.TestCertificates;
import com.tordafen.keystore.decorator.CertificatePropertyDecorator;
import com.tordafen.keystore.decorator.PKCS11KeyDecoratorAccess;
import com.tordafen.keystore.file.FileKeyStoreManager;
import com.tordafen.pkcs11.module.LPModule;
import com.tordafen.pkcs11.module.LPModuleManager;
import com.tordafen.pkcs11.module.loading.ModuleLoadingOptions;
import com.tordafen.pkcs11.module.loading.properties.PropertiesDirectoryModulesRepository;
import com.tordafen.pkcs11.session.login.PINProvider;
import com.tordafen.pkcs11.session.login.PINProviderFactory;
import com.tordafen.pkcs11.session.login.PINProviderType;
import com.tordafen.pkcs11.token.LPToken;

/**
 * PKCS#11 keys on SoftHSM2 tokens made here: token "alpha" holds the entries one and two (two
 * without its CA certificate), token "beta" nothing; both have the PIN 1234.
 */
public class PKCS11KeysTest {

	private static final String LIBRARY = "/usr/lib/softhsm/libsofthsm2.so";
	private static final char[] PIN = "1234".toCharArray();
	/**
	 * Returns a fresh copy on each call, so a caller that clears the array leaves PIN intact.
	 */
	private static final PINProvider GIVES_PIN = (token, item) -> PIN.clone();
	/**
	 * Fails the test if a load consults the PIN provider.
	 */
	private static final PINProvider MUST_NOT_ASK = (token, item) -> {
		throw new AssertionError("PIN asked");
	};

	/**
	 * One folder for the class; each test takes a new subfolder as its own keystore home.
	 */
	@ClassRule
	public static final TemporaryFolder FOLDER = new TemporaryFolder();

	private static X509Certificate ca, one, two;
	private static String alphaSerial;

	@BeforeClass
	public static void makeTokens() throws Exception {
		String conf = System.getenv("SOFTHSM2_CONF");
		// Assume skips the class rather than failing it when SoftHSM2 is not set up.
		Assume.assumeTrue("SoftHSM2 and SOFTHSM2_CONF needed", conf != null && new File(LIBRARY).exists());
		File tokens = new File(new File(conf).getParentFile(), "tokens");
		// The token directory beside the configuration file is emptied and recreated, and the
		// configuration is rewritten to point at it, so each run sees only the two tokens made
		// here.
		run("rm", "-rf", tokens.getPath());
		assertTrue(tokens.mkdirs());
		Files.writeString(new File(conf).toPath(), "directories.tokendir = " + tokens + "\nobjectstore.backend = file\nlog.level = ERROR\n");
		// --free puts the token in a free slot; the last word of the output is taken as the slot
		// number alpha ends up in.
		long alpha = Long.parseLong(lastWord(run("softhsm2-util", "--init-token", "--free", "--label", "alpha", "--pin", "1234", "--so-pin", "5678")));
		run("softhsm2-util", "--init-token", "--free", "--label", "beta", "--pin", "1234", "--so-pin", "5678");
		// (?s:.*?) lets the match cross lines and stops at the first serial number after alpha's
		// slot header, not at a later slot's.
		Matcher serial = Pattern.compile("Slot " + alpha + "\\n(?s:.*?)Serial number:\\s+(\\w+)").matcher(run("softhsm2-util", "--show-slots"));
		assertTrue(serial.find());
		alphaSerial = serial.group(1);

		KeyPair caKeys = TestCertificates.keyPair(), oneKeys = TestCertificates.keyPair(), twoKeys = TestCertificates.keyPair();
		ca = TestCertificates.selfSigned("CN=Token CA", caKeys, true, 30);
		one = TestCertificates.selfSigned("CN=One", oneKeys, false, 30);
		two = TestCertificates.issue("CN=Two", twoKeys, ca, caKeys.getPrivate(), false, 30);
		// Configures the provider for alpha's slot under the name maker; load(null, PIN) logs in.
		AuthProvider provider = (AuthProvider) Security.getProvider("SunPKCS11").configure("--name=maker\nlibrary=" + LIBRARY + "\nslot=" + alpha);
		KeyStore store = KeyStore.getInstance("PKCS11", provider);
		store.load(null, PIN);
		store.setKeyEntry("one", oneKeys.getPrivate(), null, new Certificate[] { one });
		// Each entry gets only its own certificate, so the CA of two is not on the token.
		store.setKeyEntry("two", twoKeys.getPrivate(), null, new Certificate[] { two });
		// Ends this provider's login so the tests start logged out.
		provider.logout();
	}

	@After
	public void logout() throws Exception {
		// Builds the module from the library file and logs out the sessions of each of its tokens
		// after every test, so a login from one test cannot serve the next.
		for (LPToken token : LPModuleManager.getInstance(LPModule.getInstance(ModuleLoadingOptions.getInstanceFromFile(new File(LIBRARY), "softhsm")), null).getTokens()) {
			token.logoutSessions();
		}
	}

	@Test
	public void loadsTheEntryWithTheCertificateHashAndPinWithoutPinProvider() throws Exception {
		FileKeyStoreManager manager = new FileKeyStoreManager(FOLDER.newFolder());
		LP7Handler store = manager.createPersonalStore(manager.getStoreDefaultDirectory(), "personal");
		// The CA certificate is not an entry on the token, so no key matches its hash and the
		// result is null rather than an exception.
		assertNull(manager.loadPkcs11Key(manager.getKey(store, "k"), LIBRARY, PIN, sha1(ca), null));

		PrivateKeyAndCertificates loaded = manager.loadPkcs11Key(manager.getKey(store, "k"), LIBRARY, PIN, sha1(two), null);
		// The chain holds only two because the token has no CA certificate and no extra
		// certificates are given.
		assertArrayEquals(new Certificate[] { two }, loaded.getCertificates());
		assertSigns(loaded, two);
	}

	@Test
	public void wrongPinFailsThoughThePinProviderKnowsTheRightOne() throws Exception {
		FileKeyStoreManager manager = new FileKeyStoreManager(FOLDER.newFolder());
		LP7Handler store = manager.createPersonalStore(manager.getStoreDefaultDirectory(), "personal");
		try {
			// The given PIN is wrong while the provider would answer 1234; the test expects the
			// token's CKR_PIN_INCORRECT error rather than a retry with the provider's PIN.
			manager.loadPkcs11Key(manager.getKey(store, "k"), LIBRARY, "0000".toCharArray(), sha1(two), GIVES_PIN);
			fail("wrong PIN accepted");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("CKR_PIN_INCORRECT"));
		}
	}

	@Test
	public void asksNoPinAfterTheHsmLogin() throws Exception {
		FileKeyStoreManager manager = new FileKeyStoreManager(FOLDER.newFolder());
		LP7Handler store = manager.createPersonalStore(manager.getStoreDefaultDirectory(), "personal");
		// With the trailing true, the login with the given PIN must be enough: MUST_NOT_ASK fails
		// the test if the provider is asked afterwards.
		assertSigns(manager.loadPkcs11Key(manager.getKey(store, "k"), LIBRARY, PIN, sha1(one), MUST_NOT_ASK, true), one);
	}

	@Test
	public void loadsFromTheModulesRepositoryWithoutLibrary() throws Exception {
		File modules = FOLDER.newFolder();
		// A properties file naming the library; with the repository directory set, a null library
		// is expected to resolve through it.
		Files.writeString(new File(modules, "softhsm.properties").toPath(), "library=" + LIBRARY + "\nname=SoftHSM2\n");
		System.setProperty(PropertiesDirectoryModulesRepository.DIRECTORY_PROPERTY, modules.getPath());
		try {
			FileKeyStoreManager manager = new FileKeyStoreManager(FOLDER.newFolder());
			LP7Handler store = manager.createPersonalStore(manager.getStoreDefaultDirectory(), "personal");
			PrivateKeyAndCertificates loaded = manager.loadPkcs11Key(manager.getKey(store, "k"), null, PIN, sha1(one), GIVES_PIN);
			assertSigns(loaded, one);
		} finally {
			// Cleared in finally so the repository setting does not leak into other tests.
			System.clearProperty(PropertiesDirectoryModulesRepository.DIRECTORY_PROPERTY);
		}
	}

	@Test
	public void loadsTheTokenAndEntryThatThePersonalDecoratorNames() throws Exception {
		FileKeyStoreManager manager = new FileKeyStoreManager(FOLDER.newFolder());
		LP7Handler store = manager.createPersonalStore(manager.getStoreDefaultDirectory(), "personal");
		// An unrelated CA certificate, placed before the real CA among the extra certificates
		// given to the loader.
		X509Certificate other = TestCertificates.selfSigned("CN=Other", TestCertificates.keyPair(), true, 30);
		// Records each certificate list the loader hands to the PIN provider.
		List<X509Certificate[]> loginItems = new ArrayList<>();
		PrivateKeyAndCertificates loaded = PKCS11KeyLoader.load(decorator(manager, store, alphaSerial), (PersonalKeyHandler) manager.getKey(store, hex(two)),
				(token, item) -> {
					loginItems.add(item);
					return PIN.clone();
				}, new X509Certificate[] { other, ca });
		// The loader builds the chain from the extra certificates, taking the issuer ca and
		// leaving out other.
		assertArrayEquals(new Certificate[] { two, ca }, loaded.getCertificates());
		// The PIN provider is asked once, and is given the built chain.
		assertArrayEquals(new X509Certificate[] { two, ca }, loginItems.get(0));
		assertEquals(1, loginItems.size());
		assertSigns(loaded, two);
		// the stored access says the digest is external: the token only signs it
		assertTrue(loaded.getProvider().getService("Signature", "SHA256withRSA").toString().contains("(CKM_RSA_PKCS)"));

		try {
			// A serial that no token has: the load is expected to fail with No key entry matched.
			PKCS11KeyLoader.load(decorator(manager, store, "0000000000000000"), (PersonalKeyHandler) manager.getKey(store, hex(two)), GIVES_PIN);
			fail("another token's serial accepted");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("No key entry matched"));
		}
	}

	@Test
	public void cancelledPinDialogFailsTheLoad() throws Exception {
		// Needs a display for the PIN dialog.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		FileKeyStoreManager manager = new FileKeyStoreManager(FOLDER.newFolder());
		LP7Handler store = manager.createPersonalStore(manager.getStoreDefaultDirectory(), "personal");
		PKCS11KeyDecoratorAccess access = decorator(manager, store, alphaSerial);
		PINProvider dialog = new PINProviderFactory().create(PINProviderType.DIALOG_PASSWORD_FIELD);
		// Runs the load on a pool thread because the dialog blocks the thread that asks for the
		// PIN.
		CompletableFuture<PrivateKeyAndCertificates> load = CompletableFuture.supplyAsync(() -> {
			try {
				return PKCS11KeyLoader.load(access, (PersonalKeyHandler) manager.getKey(store, hex(two)), dialog);
			} catch (Exception e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
		});
		// Polls up to 100 times, 100 ms apart, so about ten seconds, and cancels any showing
		// dialog through its option pane on the event thread.
		for (int tries = 0; tries < 100 && !load.isDone(); tries++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
					SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.CANCEL_OPTION));
				}
			}
		}
		try {
			load.get();
			fail("loaded without PIN");
		} catch (ExecutionException e) {
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("no PIN was given"));
		}
	}

	/**
	 * Stores a decorator of the entry two with PKCS#11 access to the token with the serial, and reads it back.
	 */
	private static PKCS11KeyDecoratorAccess decorator(FileKeyStoreManager manager, LP7Handler store, String serial) throws Exception {
		// Five-argument access: library, entry alias two, token manufacturer, the given serial and
		// the label alpha.
		PKCS11KeyDecoratorAccess access = new PKCS11KeyDecoratorAccess(LIBRARY, "two", "SoftHSM project", serial, "alpha");
		// Stored under the lower-case hex SHA-1 of two, which is also the key name the tests look
		// up.
		manager.storeDecorator(store, hex(two), new CertificatePropertyDecorator(hex(two), "Two", "on token", null, null, new Certificate[] { two }, true, access));
		// Returns the access parsed from the stored decorator, not the object built above.
		return (PKCS11KeyDecoratorAccess) manager.loadKeyDecorator(manager.getKey(store, hex(two))).getKeyAccess();
	}

	private static void assertSigns(PrivateKeyAndCertificates loaded, X509Certificate certificate) throws Exception {
		// The signer uses the loaded provider so the token signs; the verifier uses the default
		// providers.
		Signature signer = Signature.getInstance("SHA256withRSA", loaded.getProvider());
		signer.initSign(loaded.getPrivateKey());
		signer.update(new byte[] { 1, 2, 3 });
		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(certificate);
		verifier.update(new byte[] { 1, 2, 3 });
		assertTrue(verifier.verify(signer.sign()));
	}

	private static byte[] sha1(X509Certificate certificate) throws Exception {
		return MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded());
	}

	/**
	 * Lower-case hex from HexFormat.of(): the bytes 0xAB 0x01 give "ab01".
	 */
	private static String hex(X509Certificate certificate) throws Exception {
		return HexFormat.of().formatHex(sha1(certificate));
	}

	private static String lastWord(String text) {
		String[] words = text.trim().split("\\s+");
		return words[words.length - 1];
	}

	/**
	 * Runs a command with standard error merged into its output, fails unless it exits with 0, and
	 * returns the output as UTF-8 text.
	 */
	private static String run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(output, 0, process.waitFor());
		return output;
	}
}
