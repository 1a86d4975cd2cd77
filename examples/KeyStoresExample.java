import com.tordafen.certstore.LPCertStore;
import com.tordafen.commons.cert.DigestUtils;
import com.tordafen.commons.cert.PKCS12FileHandler;
import com.tordafen.commons.cert.PrivateKeyAndCertificates;
import com.tordafen.keystore.LP7Handler;
import com.tordafen.keystore.LP7KeyStoreManager;
import com.tordafen.keystore.decorator.CertificatePropertyDecorator;
import com.tordafen.keystore.decorator.LP7CertificateDecorator;
import com.tordafen.keystore.file.FileKeyStoreManager;
import com.tordafen.keystore.key.LP7Key;
import com.tordafen.keystore.ui.KeyStoresConstants;
import com.tordafen.keystore.ui.KeyStoresDialog;

import java.awt.Color;
import java.awt.Window;
import java.io.File;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A calling program's part: stores a PKCS#12 key in a keystore home, then lets the user pick a key.
 * Arguments: the keystore home, a PKCS#12 file and its password (see the README).
 */
public class KeyStoresExample {

	public static void main(String[] args) throws Exception {
		File home = new File(args[0]);
		char[] password = args[2].toCharArray();

		// The colours the views read, which a host look-and-feel would supply; set before the views load.
		UIManager.put("Background.color", Color.WHITE);
		UIManager.put("Background.selected.color", new Color(0xC6DBF5));
		UIManager.put("Background.shadow.color", Color.GRAY);

		// The PKCS#12's first key, stored in the personal store "personal" under its certificate's SHA-1.
		PrivateKeyAndCertificates identity = new PKCS12FileHandler(null).load(new File(args[1]), password);
		Certificate[] chain = identity.getCertificates();
		X509Certificate certificate = (X509Certificate) chain[0];
		String name = certificate.getSubjectX500Principal().getName();
		for (Rdn rdn : new LdapName(name).getRdns()) {
			if ("CN".equalsIgnoreCase(rdn.getType())) {
				name = rdn.getValue().toString();
			}
		}
		LP7KeyStoreManager manager = new FileKeyStoreManager(home);
		LP7Handler personal = manager.createPersonalStore(manager.getStoreDefaultDirectory(), "personal");
		String alias = DigestUtils.digestCertificateSHA1(certificate);
		manager.storeDecoratorAndKey(personal, alias, password, identity.getPrivateKey(), chain,
				new CertificatePropertyDecorator(alias, name, "From " + args[1], null, null, chain, true), null);

		LPCertStore certStore = new LPCertStore(home);
		System.out.println("Trust anchors: " + certStore.getTrustAnchors().size() + ", intermediates: "
				+ certStore.getIntermediateCertificates().size() + ", trusted end entities: " + certStore.getTrustEndEntities().size());

		// The dialog is modal: its constructor returns once the user has closed it.
		KeyStoresDialog[] dialog = new KeyStoresDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new KeyStoresDialog((Window) null, manager, new Properties(),
				KeyStoresConstants.DISPLAY_TRUST_AND_KEY_STORES));
		File file = dialog[0].getSelectedDecoratorFile();
		if (file == null) {
			System.out.println("Nothing was chosen.");
			return;
		}
		LP7CertificateDecorator decorator = dialog[0].getSelectedCertificateDecorator();
		System.out.println("File: " + file);
		System.out.println("Name: " + decorator.getName());
		System.out.println("DN: " + ((X509Certificate) decorator.getCertificatePath()[0]).getSubjectX500Principal());

		// A key of a personal store: its private key is in a PKCS#12 beside the decorator.
		String store = file.getParentFile().getName();
		if (store.endsWith(FileKeyStoreManager.PERSONAL_KEY_STORE_SUFFIX)) {
			LP7Handler chosenStore = manager.getPersonalStore(manager.getStoreDefaultDirectory(),
					store.substring(0, store.length() - FileKeyStoreManager.PERSONAL_KEY_STORE_SUFFIX.length()));
			LP7Key key = manager.getKey(chosenStore, file.getName().replaceFirst("\\.decorator$", ""));
			try {
				System.out.println("Private key: " + manager.loadPkcs12StaticKey(key, password, null).getPrivateKey().getAlgorithm());
			} catch (Exception e) {
				System.out.println("Cannot load the private key with this password: " + e.getMessage());
			}
		}
	}
}
