/*
 * Trust store contract that adds saving a certificate decorator under an alias and returns the
 * stored key.
 */
package com.tordafen.keystore.store;

import com.tordafen.keystore.decorator.LP7CertificateDecorator;
import com.tordafen.keystore.key.LP7Key;

import java.io.IOException;

public interface LP7TrustStore extends LP7Store {

	LP7Key storeDecorator(String alias, LP7CertificateDecorator certificateDecorator) throws IOException;

}
