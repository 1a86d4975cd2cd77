/*
 * File-backed personal key record that can obtain a private key from several sources and persist
 * one as PKCS#12 beside its decorator. Every record is a directory plus an alias, and the
 * decorator, properties and PKCS#12 files are the alias followed by their suffixes. Each load
 * method delegates to a static utility: PKCS11Utils, PKCS12Utils, MSCAPIUtils or WSRawUtils. The
 * PKCS#11 and Microsoft loaders do not read the record's own files. For loading through
 * PKCS11KeyEntryLoader, the alias must be the hex SHA-1 of the signer certificate, since that is
 * what KeyEntryPersonalHandlerFilter compares.
 */
package com.tordafen.keystore.key.cluster;

import com.tordafen.commons.cert.PKCS12FileHandler;
import com.tordafen.commons.cert.PrivateKeyAndCertificates;
import com.tordafen.fileutils.FileUtilities;
import com.tordafen.keystore.file.HandlerFileSuffix;
import com.tordafen.keystore.key.LP7PersonalKey;
import com.tordafen.pkcs11.session.login.PINProvider;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;

public class PersonalKeyHandler extends KeyHandler implements LP7PersonalKey {

    public static PersonalKeyHandler createHandler(String path) {
        File file = new File(path);
        String name = file.getName();
        // lastIndexOf finds the suffix anywhere in the name, not just at its end, and everything
        // before it becomes the alias. With no suffix the whole name is the alias; for example, a
        // name of alias plus DECORATOR_SUFFIX gives back alias.
        int index = name.lastIndexOf(HandlerFileSuffix.DECORATOR_SUFFIX);
        String alias = -1 == index ? name : name.substring(0,index);
        // For a bare file name getParentFile returns null, so the record's directory is null and
        // new File(null, name) behaves like new File(name).
        return new PersonalKeyHandler(
                file.getParentFile(),
                alias
        );
    }

    public static PersonalKeyHandler createHandler(File directory,
                                                   String alias) {
        return new PersonalKeyHandler(
                directory,
                alias
        );
    }

    /**
     * Private, so records are built only through the createHandler factories.
     */
    private PersonalKeyHandler(File directory,
                               String alias) {
        super(directory, alias);
    }

    @Override
    public PrivateKeyAndCertificates loadPkcs11Key(String pkcs11Library,
                                                   char[] password,
                                                   byte[] certSha1,
                                                   PINProvider loginManager) throws Exception {
        // Passes askHSMLogin as false, so no explicit token login happens.
        return loadPkcs11Key(
                pkcs11Library,
                password,
                certSha1,
                loginManager,
                false
        );
    }

    @Override
    public PrivateKeyAndCertificates loadPkcs11Key(String pkcs11Library,
                                                   char[] password,
                                                   byte[] certSha1,
                                                   PINProvider loginManager,
                                                   boolean askHSMLogin) throws Exception {
        return PKCS11Utils.load(pkcs11Library, password, certSha1, loginManager, askHSMLogin);
    }

    @Override
    public PrivateKeyAndCertificates loadPkcs12StaticKey(char[] password,
                                                         String provider) throws Exception {
        // Reads the same alias-named file that storeKey writes.
        File file = new File(getDirectory(), getAlias() + HandlerFileSuffix.PKCS12_SUFFIX);
        return PKCS12Utils.loadPKCS12File(file, password, provider);
    }

    @Override
    public PrivateKeyAndCertificates loadPkcs12DynamicKey(String fileName,
                                                          char[] password,
                                                          String provider) throws Exception {
        File file = new File(fileName);
        return PKCS12Utils.loadPKCS12File(file, password, provider);
    }

    @Override
    public PrivateKeyAndCertificates loadMicrosoftKey(String alias,
                                                      char[] password) throws Exception {
        // The alias argument, not this record's alias, selects the Microsoft store entry.
        return MSCAPIUtils.loadMSCAPIKey(alias, password);
    }

    @Override
    public PrivateKeyAndCertificates loadWSRawKey(String rawProviderEndpointAddress,
                                                  Certificate certificate,
                                                  char[] password,
                                                  Proxy proxy,
                                                  int connectionTimeout,
                                                  int readTimeout) throws Exception {
        // The argument order differs here: WSRawUtils takes the certificate first and the endpoint
        // address second.
        return WSRawUtils.loadWSRawKey(
                certificate,
                rawProviderEndpointAddress,
                proxy,
                connectionTimeout,
                readTimeout,
                password
        );
    }

    @Override
    public PrivateKeyAndCertificates loadWSRawKey(String rawProviderEndpointAddress,
                                                  Certificate certificate,
                                                  char[] password,
                                                  Proxy proxy,
                                                  int connectionTimeout,
                                                  int readTimeout,
                                                  byte[] pkcs12,
                                                  char[] pkcs12Password,
                                                  Provider pkcs12Provider) throws Exception {
        // The extra PKCS#12 bytes, password and provider are passed through unchanged after the
        // same reordering.
        return WSRawUtils.loadWSRawKey(
                certificate,
                rawProviderEndpointAddress,
                proxy,
                connectionTimeout,
                readTimeout,
                password,
                pkcs12,
                pkcs12Password,
                pkcs12Provider
        );
    }

    @Override
    public void storeKey(String alias,
                         char[] password,
                         PrivateKey privateKey,
                         Certificate[] certificatePath,
                         String jceProvider) throws IOException {
        // The file is named by this record's alias, while the alias argument names the entry
        // inside the PKCS#12 store.
        File file = new File(getDirectory(), getAlias() + HandlerFileSuffix.PKCS12_SUFFIX);
        PKCS12FileHandler pkcs12FileHandler = new PKCS12FileHandler(jceProvider);
        pkcs12FileHandler.store(alias, password, privateKey, certificatePath, file);
    }

    @Override
    public void delete() {
        // Removes the decorator and PKCS#12 files; the properties file written by setProperty is
        // not deleted here.
        FileUtilities.delete(
                new File(getDirectory(), getAlias() + HandlerFileSuffix.DECORATOR_SUFFIX)
        );
        FileUtilities.delete(
                new File(getDirectory(), getAlias() + HandlerFileSuffix.PKCS12_SUFFIX)
        );
    }

}
