/*
 * Loads a private key and chain from the Windows user certificate store, either via SunMSCAPIUtils
 * or via the library's Internet Explorer keystore provider, chosen by a process-wide flag.
 */
package com.tordafen.keystore.key.cluster;

import com.tordafen.browser.keystore.BrowserKeyStore;
import com.tordafen.browser.keystore.provider.LPBrowserProvider;
import com.tordafen.commons.cert.PrivateKeyAndCertificates;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;

public final class MSCAPIUtils {

    private static final String USE_SUN_MSCAPI_PROVIDER_FOR_MICROSOFT_KEYS_PROPERTY_NAME = "UseSunMSCAPIProviderForMicrosoftKeys";
    /**
     * Boolean.getBoolean is true only when the system property is set to "true", ignoring case. It
     * is read once at class load, after which only the setter changes it.
     */
    private static boolean useSunMSCAPIProviderForMicrosoftKeys = Boolean.getBoolean(USE_SUN_MSCAPI_PROVIDER_FOR_MICROSOFT_KEYS_PROPERTY_NAME);

    public static void setUseSunMSCAPIProviderForMicrosoftKeys(boolean value) {
        useSunMSCAPIProviderForMicrosoftKeys = value;
    }

    private MSCAPIUtils() {

    }

    public static PrivateKeyAndCertificates loadMSCAPIKey(String alias, char[] password) throws Exception {
        if (useSunMSCAPIProviderForMicrosoftKeys) {
            return SunMSCAPIUtils.loadMSCAPIKey(alias, password);
        }
        return loadMSCAPIKeyFromLPIEKeystore(alias, password);
    }

    private static PrivateKeyAndCertificates loadMSCAPIKeyFromLPIEKeystore(String alias,
                                                                           char[] password) throws GeneralSecurityException, IOException {

        Provider provider = new LPBrowserProvider(BrowserKeyStore.INTERNET_EXPLORER_KEYSTORE);
        KeyStore keyStore = KeyStore.getInstance("User", provider);
        keyStore.load(null, null);
        // The alias is lower-cased before lookup, and the lower-cased form is what the returned
        // bundle carries. toLowerCase uses the default locale.
        String normalizedAlias = alias.toLowerCase();

        PrivateKey privateKey = (PrivateKey) keyStore.getKey(normalizedAlias, password);
        Certificate[] certificateChain = keyStore.getCertificateChain(normalizedAlias);

        return new PrivateKeyAndCertificates(privateKey, certificateChain, provider, normalizedAlias);
    }

}
