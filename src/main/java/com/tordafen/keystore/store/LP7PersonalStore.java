/*
 * Personal key store that adds saving a certificate decorator under an alias, either alone or with
 * a private key, its certificate path, a password and a JCE provider name.
 */
package com.tordafen.keystore.store;

import com.tordafen.keystore.decorator.LP7CertificateDecorator;
import com.tordafen.keystore.key.LP7Key;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.Certificate;

public interface LP7PersonalStore extends LP7Store {

	LP7Key storeDecorator(String alias, LP7CertificateDecorator certificateDecorator) throws IOException;

	LP7Key storeDecoratorAndKey(String alias, char[] password, PrivateKey privateKey, Certificate[] certificatePath, LP7CertificateDecorator certificateDecorator,
			String jceProvider) throws IOException;

}
