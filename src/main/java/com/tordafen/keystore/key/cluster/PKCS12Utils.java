/*
 * Thin wrappers that load a PKCS#12 key and chain, from a file or from bytes in memory, through a
 * PKCS12FileHandler created for the named JCE provider on each call.
 */
package com.tordafen.keystore.key.cluster;

import com.tordafen.commons.cert.PKCS12FileHandler;
import com.tordafen.commons.cert.PrivateKeyAndCertificates;

import java.io.File;
import java.io.IOException;

public final class PKCS12Utils {

    private PKCS12Utils() {
    }

    public static PrivateKeyAndCertificates loadPKCS12File(File file, char[] password, String provider) throws IOException {
        PKCS12FileHandler pkcs12FileHandler = new PKCS12FileHandler(provider);
        return pkcs12FileHandler.load(file, password);
    }

    public static PrivateKeyAndCertificates loadPKCS12File(byte[] data, char[] password, String provider) throws IOException {
        PKCS12FileHandler pkcs12FileHandler = new PKCS12FileHandler(provider);
        return pkcs12FileHandler.load(data, password);
    }

}
