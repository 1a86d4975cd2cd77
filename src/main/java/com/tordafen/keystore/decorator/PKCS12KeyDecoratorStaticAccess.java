/*
 * Key access that carries no payload: it reports the PKCS#12 static type identifier, while its DER
 * encoding and ASN.1 object are both null.
 */
package com.tordafen.keystore.decorator;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * PKCS#12 static access decorator.
 * 
 */
public class PKCS12KeyDecoratorStaticAccess implements LP7KeyDecoratorAccess {

	private static final byte[] NO_DATA = null;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getType() {
		// CertificatePropertyDecorator.readKeyAccess also falls back to this class when the stored
		// access is absent or its type is unmatched.
		return LP7CertificateDecorator.PKCS12_STATIC_ACCESS;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte[] getEncoded() throws IOException {
		return NO_DATA;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ASN1Encodable getASN1EncodableObject() {
		return null;
	}

}
