/*
 * Static entry points for PKCS#11 identity loading. Each overload fills absent trust certificates
 * or provider with null and forwards to the five-argument form, which builds a fresh
 * PKCS11KeyEntryLoader per call.
 */
package com.tordafen.keystore.key.cluster;

import com.tordafen.commons.cert.PrivateKeyAndCertificates;
import com.tordafen.keystore.decorator.PKCS11KeyDecoratorAccess;
import com.tordafen.pkcs11.session.login.PINProvider;

import java.security.cert.X509Certificate;

public final class PKCS11KeyLoader {

    private PKCS11KeyLoader() {
    }

    /**
     * Uses neither trust certificates nor a provider name.
     */
    public static PrivateKeyAndCertificates load(PKCS11KeyDecoratorAccess keyDecoratorAccess, PersonalKeyHandler personalKeyHandler, PINProvider loginManager) throws Exception {
        return load(keyDecoratorAccess, personalKeyHandler, loginManager, null, null);
    }

    public static PrivateKeyAndCertificates load(PKCS11KeyDecoratorAccess keyDecoratorAccess, PersonalKeyHandler personalKeyHandler, PINProvider loginManager, String provider) throws Exception {
        return load(keyDecoratorAccess, personalKeyHandler, loginManager, null, provider);
    }

    public static PrivateKeyAndCertificates load(PKCS11KeyDecoratorAccess keyDecoratorAccess, PersonalKeyHandler personalKeyHandler, PINProvider loginManager, X509Certificate[] trustCertificates) throws Exception {
        return load(keyDecoratorAccess, personalKeyHandler, loginManager, trustCertificates, null);
    }

    /**
     * A new loader per call keeps one call's trust certificates and provider out of the next,
     * since the loader holds them in fields.
     */
    public static PrivateKeyAndCertificates load(PKCS11KeyDecoratorAccess keyDecoratorAccess, PersonalKeyHandler personalKeyHandler, PINProvider loginManager, X509Certificate[] trustCertificates, String provider) throws Exception {
        PKCS11KeyEntryLoader pkcs11KeyEntryLoader = new PKCS11KeyEntryLoader(loginManager);
        pkcs11KeyEntryLoader.setTrustCertificates(trustCertificates);
        pkcs11KeyEntryLoader.setProvider(provider);
        return pkcs11KeyEntryLoader.load(keyDecoratorAccess, personalKeyHandler);
    }


}
