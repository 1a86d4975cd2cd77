package com.tordafen.keystore.decorator;

import com.tordafen.keystore.decorator.asn1.MicrosoftDecoratorAccess;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1UTF8String;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * Microsoft KeyStore access decorator.
 * 
 */
public class MicrosoftKeyDecoratorAccess implements LP7KeyDecoratorAccess {

	private MicrosoftDecoratorAccess microsoftKeyAccess;

	/**
	 * Constructor de clase.
	 * 
	 * @param keyAlias
	 *            Alias de la clave en el KeyStore.
	 */
	public MicrosoftKeyDecoratorAccess(String keyAlias) {
		// A null alias is kept as a null ASN.1 string instead of being rejected; getKeyAlias maps
		// it back to null.
		DERUTF8String asn1KeyAlias = null;
		if (keyAlias != null) {
			asn1KeyAlias = new DERUTF8String(keyAlias);
		}
		microsoftKeyAccess = new MicrosoftDecoratorAccess(asn1KeyAlias);
	}

	/**
	 * Constructor de clase.
	 * 
	 * @param decoratorAccess
	 *            El objeto ASN.1.
	 */
	public MicrosoftKeyDecoratorAccess(MicrosoftDecoratorAccess decoratorAccess) {
		// Keeps the given ASN.1 object by reference; getASN1EncodableObject returns this same
		// instance.
		microsoftKeyAccess = decoratorAccess;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getType() {
		return LP7CertificateDecorator.MICROSOFT_KEYSTORE_ACCESS;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte[] getEncoded() throws IOException {
		return microsoftKeyAccess.toASN1Primitive().getEncoded();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ASN1Encodable getASN1EncodableObject() {
		return microsoftKeyAccess;
	}

	/**
	 * Obtiene el alias de la clave.
	 * 
	 * En caso de no haber alias se devolvera <code>null</code>.
	 * 
	 * @return Alias de la clave.
	 */
	public String getKeyAlias() {
		// The alias is optional, so the null check is required before reading the string.
		ASN1UTF8String keyAlias = microsoftKeyAccess.getKeyAlias();
		return keyAlias == null ? null : keyAlias.getString();
	}
}
