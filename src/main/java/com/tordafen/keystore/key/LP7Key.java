/*
 * Abstracts a file-backed key record: checking and locating its file, reading and writing its
 * certificate decorator, and deleting it.
 */
package com.tordafen.keystore.key;

import com.tordafen.keystore.decorator.LP7CertificateDecorator;

import java.io.File;
import java.io.IOException;

public interface LP7Key {

    boolean doesExist();

    File getFile();

    LP7CertificateDecorator loadDecorator() throws IOException;

    void storeDecorator(LP7CertificateDecorator certificateDecorator) throws IOException;

    void delete();

}
