package com.tordafen.keystore.decorator;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * Herramienta de acceso al objeto decorator asociado a una llave.
 * 
 */
public interface LP7KeyDecoratorAccess {

	/**
	 * Tipo de objeto.
	 */
	public String getType();

	/**
	 * Codificcion DER.
	 */
	public byte[] getEncoded() throws IOException;

	/**
	 * Objeto asociado.
	 */
	public ASN1Encodable getASN1EncodableObject();
}
