/*
 * Resolves one PKCS#11 key entry for a personal key record and turns it into a usable digital
 * identity. The decorator's library path is loaded as a module and wrapped in a module manager
 * that carries the optional trust certificates and provider name. The search is then narrowed
 * twice: tokens by TokenKeyAccessFilter over the decorator, and key entries by
 * KeyEntryPersonalHandlerFilter, which matches the handler alias against the leaf certificate's
 * hex SHA-1. The setters must be called before load, since load reads the fields at that moment.
 */
package com.tordafen.keystore.key.cluster;

import com.tordafen.commons.cert.PrivateKeyAndCertificates;
import com.tordafen.keystore.decorator.PKCS11KeyDecoratorAccess;
import com.tordafen.pkcs11.key.LPKeyEntry;
import com.tordafen.pkcs11.key.filter.KeyEntryFilter;
import com.tordafen.pkcs11.key.filter.LPKeyEntrySelector;
import com.tordafen.pkcs11.module.LPModule;
import com.tordafen.pkcs11.module.LPModuleManager;
import com.tordafen.pkcs11.module.loading.ModuleLoadingOptions;
import com.tordafen.pkcs11.provider.DigestImplementationType;
import com.tordafen.pkcs11.provider.LPPkcs11Provider;
import com.tordafen.pkcs11.session.login.PINProvider;
import com.tordafen.pkcs11.token.LPToken;
import com.tordafen.pkcs11.token.filter.LPTokenSelector;
import com.tordafen.pkcs11.token.filter.TokenFilter;
import com.tordafen.pkcs11.utils.filter.FilterBehavior;

import java.io.File;
import java.security.cert.X509Certificate;

public class PKCS11KeyEntryLoader {

    private PINProvider loginManager;
    private X509Certificate[] trustCertificates;
    private String provider;

    public PKCS11KeyEntryLoader(PINProvider loginManager) {
        this.loginManager = loginManager;
    }

    public X509Certificate[] getTrustCertificates() {
        return trustCertificates;
    }

    public void setTrustCertificates(X509Certificate[] trustCertificates) {
        this.trustCertificates = trustCertificates;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public PrivateKeyAndCertificates load(PKCS11KeyDecoratorAccess keyDecoratorAccess, PersonalKeyHandler personalKeyHandler) throws Exception {
        PrivateKeyAndCertificates result = null;

        String pkcs11Library = keyDecoratorAccess.getPkcs11Library();

        File pkcs11LibraryFile = new File(pkcs11Library);
        // The module is identified by the library file and its bare file name.
        LPModule module = LPModule.getInstance(ModuleLoadingOptions.getInstanceFromFile(pkcs11LibraryFile, pkcs11LibraryFile.getName()));

        LPModuleManager moduleManager = LPModuleManager.getInstance(module, loginManager);
        moduleManager.setTrustCertificates(trustCertificates);
        moduleManager.setProvider(provider);

        TokenFilter tokenFilter = new TokenKeyAccessFilter(keyDecoratorAccess);
        LPTokenSelector tokenSelector = new LPTokenSelector(tokenFilter);
        tokenSelector.setFilterBehavior(FilterBehavior.SELECT_NONE);

        KeyEntryFilter keyEntryFilter = new KeyEntryPersonalHandlerFilter(personalKeyHandler);
        LPKeyEntrySelector keyEntrySelector = new LPKeyEntrySelector(tokenSelector, keyEntryFilter);
        keyEntrySelector.setFilterBehavior(FilterBehavior.SELECT_NONE);
        LPKeyEntry keyEntry = keyEntrySelector.select(moduleManager.getModule());

        LPPkcs11Provider keyProvider = keyEntry.getProvider();
        // The decorator's flag chooses between the INTERNAL and EXTERNAL digest implementations
        // before the identity is built from this provider.
        keyProvider.changeDigestImplementation(keyDecoratorAccess.isDigestImplementationInternal() ? DigestImplementationType.INTERNAL : DigestImplementationType.EXTERNAL);

        LPToken token = keyEntry.getToken();
        try {
            // The certificate path is set as the token's login item only while the identity is
            // created. It is cleared in finally even if creation throws, so it does not remain set
            // after this call.
            token.setLoginItem(keyEntry.getCertificatePath());
            result = keyEntry.createDigitalIdentity();
        } finally {
            token.clearLoginItem();
        }

        return result;

    }

}
