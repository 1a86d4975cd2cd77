package com.tordafen.certstore;

import com.tordafen.commons.cert.CertificateConverter;
import com.tordafen.commons.cert.util.X509ExtensionsUtils;
import com.tordafen.commons.utils.CastUtils;
import com.tordafen.commons.utils.LPLogger;
import com.tordafen.commons.utils.TaskLogger;
import com.tordafen.commons.utils.ValidationUtils;
import com.tordafen.keystore.LP7Handler;
import com.tordafen.keystore.LP7KeyStoreManager;
import com.tordafen.keystore.decorator.LP7CertificateDecorator;
import com.tordafen.keystore.file.FileKeyStoreManager;
import com.tordafen.keystore.key.LP7Key;
import com.tordafen.keystore.store.LP7Store;

import java.io.File;
import java.security.PublicKey;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A class to collect certs and group them by trust level.
 */
public class LPCertStore {
	/**
	 * The log interface.
	 */
	private static final LPLogger logger = LPLogger.getLogger(LPCertStore.class);

	/**
	 * Number of ms in one day.
	 */
	private static final int ONE_DAY_IN_MS = 24 * 60 * 60 * 1000;

	/**
	 * Eight years in days.
	 */
	private static final int EIGHT_YEARS_IN_DAYS = 2920;

	/**
	 * Trusted certificates (trusted ee).
	 */
	private Set<X509Certificate> trustEndEntities = new HashSet<X509Certificate>();

	/**
	 * Intermediate certificates.
	 */
	private Set<X509Certificate> intermediateCertificates = new HashSet<X509Certificate>();

	/**
	 * Trust anchor certificates.
	 */
	private Set<X509Certificate> trustAnchorCertificates = new HashSet<X509Certificate>();

	/**
	 * Trust anchors built from the trust anchor certificates.
	 */
	private Set<TrustAnchor> trustAnchors = new HashSet<TrustAnchor>();

	/**
	 * Trust stores.
	 */
	private EnumMap<TrustStoreType, Set<X509Certificate>> stores = new EnumMap<TrustStoreType, Set<X509Certificate>>(TrustStoreType.class);

	/**
	 * The keystore manager.
	 */
	private LP7KeyStoreManager keyStoreManager;

	/**
	 * Load the store from the provided keystore directory.
	 * 
	 * @param baseDirectory
	 *            the directory to load
	 */
	public LPCertStore(File baseDirectory) {
		// The map holds the same set objects as the fields, so clearing through the map also
		// empties the sets returned by the getters. UNKNOWN certificates are collected but have no
		// getter.
		stores.put(TrustStoreType.UNKNOWN, new HashSet<X509Certificate>());
		stores.put(TrustStoreType.TRUSTED_ENTITY, trustEndEntities);
		stores.put(TrustStoreType.INTERMEDIATE, intermediateCertificates);
		stores.put(TrustStoreType.TRUST_ANCHOR, trustAnchorCertificates);
		keyStoreManager = new FileKeyStoreManager(baseDirectory);
		// The store is fully loaded before the constructor returns.
		update();
	}

	/**
	 * Reload the certificate store. All current data will be lost.
	 */
	public synchronized void update() {
		TaskLogger taskLogger = new TaskLogger(logger);
		taskLogger.startTask("LP Certificate store");
		// The getters return these same live sets, so a caller holding one sees it emptied and
		// then refilled by this reload.
		this.clear();
		LP7Handler storeDefaultDirectory = keyStoreManager.getStoreDefaultDirectory();

		// load personal stores
		List<LP7Store> personalStores = CastUtils.dynamicCastToList(keyStoreManager.getPersonalStores(storeDefaultDirectory), LP7Store.class);
		// Personal stores are read before trust stores. A certificate found in several paths is
		// kept once per set, because certificates compare by their encoding.
		this.processStores(personalStores);

		// load trust stores
		List<LP7Store> trustStores = CastUtils.dynamicCastToList(keyStoreManager.getTrustStores(storeDefaultDirectory), LP7Store.class);
		this.processStores(trustStores);
		taskLogger.endTask();
	}

	/**
	 * Clear all data.
	 */
	public synchronized void clear() {
		for (Set<X509Certificate> x509Certificates : stores.values()) {
			x509Certificates.clear();
		}
		trustAnchors.clear();
	}

	/**
	 * Returns the trust anchors.
	 * 
	 * @return the trust anchors
	 */
	public Set<TrustAnchor> getTrustAnchors() {
		return trustAnchors;
	}

	/**
	 * Returns the trusted end entity certs.
	 * 
	 * @return the trustEndEntities
	 */
	public Set<X509Certificate> getTrustEndEntities() {
		return trustEndEntities;
	}

	/**
	 * Returns the intermediate certs.
	 * 
	 * @return the intermediateCertificates
	 */
	public Set<X509Certificate> getIntermediateCertificates() {
		return intermediateCertificates;
	}

	/**
	 * Processes the provided list of stores.
	 * 
	 * @param stores
	 *            to process
	 */
	private void processStores(List<LP7Store> stores) {
		for (LP7Store store : stores) {
			processStore(store);
		}
	}

	/**
	 * Processes the keys of the provided store.
	 * 
	 * @param store
	 *            to process
	 */
	private void processStore(LP7Store store) {
		List<LP7Key> keys = store.getKeys();
		// step through the keys
		for (LP7Key key : keys) {
			try {
				// load the decorator
				LP7CertificateDecorator decorator = key.loadDecorator();
				// process the decorator into our collection
				processDecorator(decorator);
			} catch (Exception e) {
				// A key whose decorator fails to load or convert is logged and skipped, and the
				// remaining keys still load.
				logger.error(key.getFile().getAbsolutePath() + ": " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Process the decorator.
	 * 
	 * @param decorator
	 *            to process
	 */
	private void processDecorator(LP7CertificateDecorator decorator) {
		X509Certificate[] certPath = CertificateConverter.convert(decorator.getCertificatePath());
		processCertPath(certPath);
	}

	/**
	 * Process the cert path.
	 * 
	 * @param certPath
	 *            to process
	 */
	private void processCertPath(X509Certificate[] certPath) {
		TrustStoreType trustStoreType = null;
		// A null or empty path adds nothing.
		if (ValidationUtils.isArrayNotNullAndNotEmpty(certPath)) {
			// The last certificate is taken as the root. The rest are walked back from the one
			// next to it down to index 0.
			X509Certificate rootCert = getLastCertificate(certPath);
			trustStoreType = processRootCert(rootCert);
			addToTrustStore(rootCert, trustStoreType);
			for (int index = certPath.length - 2; index >= 0; index--) {
				X509Certificate cert = certPath[index];
				// Below the root, a CA certificate is always INTERMEDIATE and any other
				// certificate goes to UNKNOWN.
				trustStoreType = processOtherCert(cert);
				addToTrustStore(cert, trustStoreType);
			}
		}
	}

	/**
	 * Returns the last certificate in the certificate path.
	 * 
	 * @param certificates to traverse and return last certificate
	 * @return the last certificate in the certificate path
	 */
	private X509Certificate getLastCertificate(X509Certificate[] certificates) {
		return certificates[certificates.length - 1];
	}

	/**
	 * Process the root cert.
	 * 
	 * @param rootCert to process
	 * @return the computed trust store type for this certificate.
	 */
	private TrustStoreType processRootCert(X509Certificate rootCert) {
		TrustStoreType trustStoreType = null;
		// getBasicConstraints returns -1 for a non-CA certificate and the path length constraint
		// otherwise, so a constraint of 0 still counts as a CA.
		if (rootCert.getBasicConstraints() > -1) {
			trustStoreType = processCA(rootCert);
		} else {
			trustStoreType = processNonCA(rootCert);
		}
		return trustStoreType;
	}

	/**
	 * Process the CA cert.
	 * 
	 * @param rootCert to process
	 * @return the computed trust store type for this certificate.
	 */
	private TrustStoreType processCA(X509Certificate rootCert) {
		TrustStoreType trustStoreType = null;
		// A CA root that fails the self-issued and key identifier check is filed as INTERMEDIATE.
		if (isCA(rootCert)) {
			trustStoreType = TrustStoreType.TRUST_ANCHOR;
		} else {
			trustStoreType = TrustStoreType.INTERMEDIATE;
		}
		return trustStoreType;
	}

	/**
	 * Process the Non-CA cert.
	 * 
	 * @param rootCert to process
	 * @return the computed trust store type for this certificate.
	 */
	private TrustStoreType processNonCA(X509Certificate rootCert) {
		TrustStoreType trustStoreType = null;
		// A self-signed non-CA root is a trust anchor only when it is valid for at least eight
		// years. Any non-CA root that is not self-signed is filed as INTERMEDIATE.
		if (isSelfSignedCertificate(rootCert, null)) {
			// The subtraction is done in long milliseconds and the division truncates to whole
			// days. For example, a ten-year validity gives about 3652 days, past the 2920 limit,
			// while two years gives 730.
			long validityDayTime = (rootCert.getNotAfter().getTime() - rootCert.getNotBefore().getTime()) / ONE_DAY_IN_MS;
			if (validityDayTime >= EIGHT_YEARS_IN_DAYS) {
				trustStoreType = TrustStoreType.TRUST_ANCHOR;
			} else {
				trustStoreType = TrustStoreType.TRUSTED_ENTITY;
			}
		} else {
			trustStoreType = TrustStoreType.INTERMEDIATE;
		}
		return trustStoreType;
	}

	/**
	 * Check if the certificate is a CA.
	 * 
	 * @param rootCert to check
	 * @return true if the cert is a CA, false otherwise
	 */
	private boolean isCA(X509Certificate rootCert) {
		return rootCert.getSubjectX500Principal().equals(rootCert.getIssuerX500Principal()) 
				&& X509ExtensionsUtils.checkKeyIdentifier(rootCert, rootCert);
	}

	/**
	 * Check if the certificate is self-signed.
	 * 
	 * @param cert to check
	 * @param sigProvider the signature provider to use in the verification process
	 * @return true if the cert is self-signed, false otherwise
	 */
	private boolean isSelfSignedCertificate(X509Certificate cert, String sigProvider) {
		// A certificate whose issuer differs from its subject returns false without a signature
		// check.
		if (!cert.getIssuerX500Principal().equals(cert.getSubjectX500Principal())) {
			return false;
		}
		try {
			PublicKey publicKey = cert.getPublicKey();
			if (sigProvider == null) {
				// With no provider name, the installed default providers perform the verification.
				cert.verify(publicKey);
			} else {
				cert.verify(publicKey, sigProvider);
			}
			return true;
		} catch (Exception e) {
			// Any verification failure is logged and treated as not self-signed rather than
			// propagated.
			logger.error(cert.getSubjectX500Principal() + ": " + e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Process the other cert.
	 * 
	 * @param cert to process
	 * @return the computed trust store type for this certificate.
	 */
	private TrustStoreType processOtherCert(X509Certificate cert) {
		TrustStoreType trustStoreType = null;
		if (cert.getBasicConstraints() > -1) {
			trustStoreType = TrustStoreType.INTERMEDIATE;
		} else {
			trustStoreType = TrustStoreType.UNKNOWN;
		}
		return trustStoreType;
	}

	/**
	 * Add the certificate to the appropriate trust store.
	 * 
	 * @param certificate to add to the trust store
	 * @param storeType to add the certificate to
	 */
	private void addToTrustStore(X509Certificate certificate, TrustStoreType storeType) {
		if (storeType != null) {
			// The constructor put a set in the map for each of the four types used here, so this
			// lookup finds a set for all of them.
			Set<X509Certificate> certificates = stores.get(storeType);
			certificates.add(certificate);
			if (storeType == TrustStoreType.TRUST_ANCHOR) {
				// Each trust anchor certificate also gets a TrustAnchor with no name constraints.
				trustAnchors.add(new TrustAnchor(certificate, null));
			}
		}
	}

}
