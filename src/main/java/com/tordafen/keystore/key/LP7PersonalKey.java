/*
 * Extends the key record with ways to obtain a private key and certificate chain from a PKCS#11
 * library, a PKCS#12 file, the Microsoft key store or a remote raw-signing endpoint, and to
 * persist a key as PKCS#12. Each loader returns a PrivateKeyAndCertificates bundle, and in
 * PersonalKeyHandler each one delegates to a static utility class in the cluster package.
 */
package com.tordafen.keystore.key;

import com.tordafen.commons.cert.PrivateKeyAndCertificates;
import com.tordafen.pkcs11.session.login.PINProvider;

import java.net.Proxy;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;

public interface LP7PersonalKey extends LP7Key {

    PrivateKeyAndCertificates loadPkcs11Key(String pkcs11Library,
                                            char[] password,
                                            byte[] certSha1,
                                            PINProvider loginManager) throws Exception;

    /**
     * In PersonalKeyHandler a true askHSMLogin logs each token's user read-only session in with
     * password before its entries are read. certSha1 selects the entry whose leaf certificate
     * hashes to it, and null takes the first entry found.
     */
    PrivateKeyAndCertificates loadPkcs11Key(String pkcs11Library,
                                            char[] password,
                                            byte[] certSha1,
                                            PINProvider loginManager,
                                            boolean askHSMLogin) throws Exception;

    /**
     * Static means the PKCS#12 file named after this record's alias; the dynamic variant below
     * takes any path.
     */
    PrivateKeyAndCertificates loadPkcs12StaticKey(char[] password,
                                                  String provider) throws Exception;

    PrivateKeyAndCertificates loadPkcs12DynamicKey(String fileName,
                                                   char[] password,
                                                   String provider) throws Exception;

    PrivateKeyAndCertificates loadMicrosoftKey(String alias,
                                               char[] password) throws Exception;

    PrivateKeyAndCertificates loadWSRawKey(String rawProviderEndpointAddress,
                                           Certificate certificate,
                                           char[] password,
                                           Proxy proxy,
                                           int connectionTimeout,
                                           int readTimeout) throws Exception;

    PrivateKeyAndCertificates loadWSRawKey(String rawProviderEndpointAddress,
                                           Certificate certificate,
                                           char[] password,
                                           Proxy proxy,
                                           int connectionTimeout,
                                           int readTimeout,
                                           byte[] pkcs12,
                                           char[] pkcs12Password,
                                           Provider pkcs12Provider) throws Exception;

    /**
     * alias names the entry inside the PKCS#12 store, which PersonalKeyHandler writes to the same
     * file that loadPkcs12StaticKey reads.
     */
    void storeKey(String alias,
                  char[] password,
                  PrivateKey privateKey,
                  Certificate[] certificatePath,
                  String jceProvider) throws Exception;

}
