/*
 * Accepts a PKCS#11 key entry only when the hex SHA-1 of its leaf certificate equals the alias of
 * the given personal key handler.
 */
package com.tordafen.keystore.key.cluster;

import com.tordafen.commons.utils.LPLogger;
import com.tordafen.fileutils.codecs.BinaryCodecs;
import com.tordafen.pkcs11.key.LPKeyEntry;
import com.tordafen.pkcs11.key.filter.KeyEntryFilter;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;

public class KeyEntryPersonalHandlerFilter implements KeyEntryFilter {

    private static final LPLogger logger = LPLogger.getLogger(KeyEntryPersonalHandlerFilter.class);

    private PersonalKeyHandler handler;

    public KeyEntryPersonalHandlerFilter(PersonalKeyHandler handler) {
        this.handler = handler;
    }

    @Override
    public boolean accept(LPKeyEntry keyEntry) {
        boolean ok = false;
        try {

            logger.info("Checking key entry " + keyEntry.getAlias());

            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            X509Certificate signerCertificate = keyEntry.getCertificatePath()[0];
            byte[] encodedSignerCertificate = signerCertificate.getEncoded();
            byte[] digest = messageDigest.digest(encodedSignerCertificate);
            String hexEncodedDigest = BinaryCodecs.HEX.encode(digest);

            logger.info("Checking certificate digest against: " + hexEncodedDigest);

            ok = hexEncodedDigest.equalsIgnoreCase(handler.getAlias());

            logger.info("Certificate digest is matching: " + ok);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return ok;
    }

}
