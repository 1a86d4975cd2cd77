/*
 * Finds a PKCS#11 key entry, optionally by the SHA-1 of its leaf certificate, and returns its
 * private key with the chain and provider. A named library file is loaded as the only module. With
 * no name, every module configured in the properties-directory repository is tried in order, and
 * the first one yielding an entry wins. Within a module, getKeyEntry walks the tokens, optionally
 * logging each in, and returns the first matching entry. Failing to find one is logged and yields
 * null rather than an exception.
 */
package com.tordafen.keystore.key.cluster;

import com.tordafen.commons.algorithm.SecurityServiceFactory;
import com.tordafen.commons.cert.PrivateKeyAndCertificates;
import com.tordafen.commons.utils.LPLogger;
import com.tordafen.pkcs11.key.LPKeyEntry;
import com.tordafen.pkcs11.module.LPModule;
import com.tordafen.pkcs11.module.LPModuleManager;
import com.tordafen.pkcs11.module.loading.ModuleLoadingOptions;
import com.tordafen.pkcs11.module.loading.ModuleRepositories;
import com.tordafen.pkcs11.module.loading.ModulesRepository;
import com.tordafen.pkcs11.module.loading.properties.PropertiesDirectoryModulesRepository;
import com.tordafen.pkcs11.provider.LPPkcs11Provider;
import com.tordafen.pkcs11.session.login.PINProvider;
import com.tordafen.pkcs11.session.login.PINProviderFactory;
import com.tordafen.pkcs11.session.login.PINProviderType;
import com.tordafen.pkcs11.token.LPToken;

import java.io.File;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Collection;

public final class PKCS11Utils {

    private static final LPLogger logger = LPLogger.getLogger(PKCS11Utils.class);

    private PKCS11Utils() {
    }

    public static PrivateKeyAndCertificates load(String pkcs11Library, char[] password, byte[] certSha1) throws Exception {
        PINProviderFactory pinProviderFactory = new PINProviderFactory();
        // Without a caller-supplied PIN provider, the PIN is asked for through a password-field
        // dialog.
        PINProvider pinProvider = pinProviderFactory.create(PINProviderType.DIALOG_PASSWORD_FIELD);

        return load(pkcs11Library, password, certSha1, pinProvider);

    }

    public static PrivateKeyAndCertificates load(String pkcs11Library, char[] password, byte[] certSha1, PINProvider loginManager) throws Exception {
        // Does not log the tokens in explicitly.
        return load(pkcs11Library, password, certSha1, loginManager, false);
    }

    public static PrivateKeyAndCertificates load(String pkcs11Library, char[] password, byte[] certSha1, PINProvider loginManager, boolean askHSMLogin) throws Exception {
        PrivateKeyAndCertificates result = null;

        ArrayList<LPModule> modules = new ArrayList<>();
        if (pkcs11Library != null) {
            File pkcs11LibraryFile = new File(pkcs11Library);
            LPModule module = LPModule.getInstance(ModuleLoadingOptions.getInstanceFromFile(pkcs11LibraryFile, pkcs11LibraryFile.getName()));
            modules.add(module);
        } else {
            ModulesRepository modulesRepository = new PropertiesDirectoryModulesRepository();
            modules.addAll(ModuleRepositories.loadFromRepository(modulesRepository));
        }

        LPKeyEntry keyEntry = null;
        for (LPModule module : modules) {
            keyEntry = getKeyEntry(module, password, certSha1, loginManager, askHSMLogin);
            if (keyEntry != null) {
                break;
            }
        }

        // Reached when no module had a token with a matching entry, including when the repository
        // lists no modules.
        if (keyEntry == null) {
            logger.error("Token certificate not found");
            return result;
        }

        boolean keyFound = false;
        LPPkcs11Provider provider = null;
        // keyFound turns true only after getPrivateKey succeeds. If it throws, the provider is
        // destroyed in finally before the exception propagates; on success the provider stays
        // alive inside the returned bundle.
        try {
            provider = keyEntry.getProvider();
            final PrivateKey privateKey = keyEntry.getPrivateKey(password);
            keyFound = true;
            result = new PrivateKeyAndCertificates(privateKey, keyEntry.getCertificatePath(), provider, keyEntry.getAlias());
        } finally {
            // If the private key could not be obtained,
            // we need to explicitly destroy provider resources
            if ((!keyFound)) {
                if (provider != null) {
                    provider.destroy();
                }
            }
        }

        return result;
    }

    private static LPKeyEntry getKeyEntry(LPModule module, char[] password,
                                          byte[] certSha1, PINProvider loginManager, boolean askHSMLogin) throws Exception {

        // One digest object serves every entry in this module and is reset before each use.
        MessageDigest messageDigest = SecurityServiceFactory.createMessageDigest("SHA-1");

        LPModuleManager moduleManager = LPModuleManager.getInstance(module, loginManager);
        Collection<LPToken> tokenList = moduleManager.getTokens();
        for (LPToken token : tokenList) {
            // With askHSMLogin, the password logs in the user read-only session of each token
            // before its entries are refreshed.
            if (askHSMLogin) {
                token.getUserROSession().login(password);
            }

            LPKeyEntry[] keyEntries = token.refreshKeyEntries();
            if (keyEntries.length > 0) {
                // A null certSha1 takes the first entry of the first token that has any. For
                // example, two tokens with 0 and 3 entries return the second token's entry 0.
                if (certSha1 == null) {
                    return keyEntries[0];
                } else {
                    for (int index = 0; index < keyEntries.length; index++) {
                        LPKeyEntry currentKeyEntry = keyEntries[index];
                        byte[] encodedCert = currentKeyEntry.getCertificatePath()[0].getEncoded();
                        messageDigest.reset();
                        byte[] currentCertSha1 = messageDigest.digest(encodedCert);
                        // isEqual compares the digests in constant time, and a certSha1 of any
                        // length other than 20 bytes never matches.
                        if (MessageDigest.isEqual(certSha1, currentCertSha1)) {
                            return currentKeyEntry;
                        }
                    }
                }
            }

            // Only tokens without a match are logged out; when an entry is returned, its token's
            // sessions stay logged in.
            if (askHSMLogin) {
                token.logoutSessions();
            }
        }

        return null;
    }

}
