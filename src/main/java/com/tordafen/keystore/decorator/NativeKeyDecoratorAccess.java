package com.tordafen.keystore.decorator;

import com.tordafen.keystore.decorator.asn1.NativeDecoratorAccess;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1UTF8String;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * Native KeyStore access decorator.
 * 
 */
public class NativeKeyDecoratorAccess implements LP7KeyDecoratorAccess {

	/**
	 * Holds every field, including the key reference and the card type, as UTF-8 strings inside
	 * the ASN.1 object.
	 */
	private NativeDecoratorAccess nativeKeyAccess;

	/**
	 * Constructor de clase.
	 * 
	 * @param keyAlias
	 *            Alias de la clave en el KeyStore.
	 * @param cardType
	 *            Tipo tarjeta asociada.
	 * @param cardIdentity
	 *            Identidad del repositorio de certificados donde se encuentra
	 *            la clave.
	 * @param keyRef
	 *            Referencia de la clave de firma dentro del repositorio de
	 *            certificados.
	 */
	public NativeKeyDecoratorAccess(String keyAlias, CardType cardType,
			String cardIdentity, byte keyRef) {
		DERUTF8String asn1KeyAlias = null;
		if (keyAlias != null) {
			asn1KeyAlias = new DERUTF8String(keyAlias);
		}
		// An absent card type is still encoded, as an empty string rather than omitted;
		// getCardType turns the empty string back into null.
		DERUTF8String asn1CardType = new DERUTF8String("");
		if (cardType != null) {
			asn1CardType = new DERUTF8String(cardType.toString());
		}
		DERUTF8String asn1CardIdentity = null;
		if (cardIdentity != null) {
			asn1CardIdentity = new DERUTF8String(cardIdentity);
		}
		DERUTF8String asn1KeyRef = new DERUTF8String(new String(
				new byte[] { keyRef }, StandardCharsets.ISO_8859_1));
		nativeKeyAccess = new NativeDecoratorAccess(asn1KeyAlias, asn1CardType,
				asn1CardIdentity, asn1KeyRef);
	}

	/**
	 * Constructor de clase.
	 * 
	 * @param decoratorAccess
	 *            El objeto ASN.1.
	 */
	public NativeKeyDecoratorAccess(NativeDecoratorAccess decoratorAccess) {
		nativeKeyAccess = decoratorAccess;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getType() {
		return LP7CertificateDecorator.NATIVE_KEYSTORE_ACCESS;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte[] getEncoded() throws IOException {
		return nativeKeyAccess.toASN1Primitive().getEncoded();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ASN1Encodable getASN1EncodableObject() {
		return nativeKeyAccess;
	}

	/**
	 * Obtiene el alias de la clave.
	 * 
	 * En caso de no haber alias se devolvera <code>null</code>.
	 * 
	 * @return Alias de la clave.
	 */
	public String getKeyAlias() {
		ASN1UTF8String value = nativeKeyAccess.getKeyAlias();
		return value == null ? null : value.getString();
	}

	/**
	 * Obtiene el tipo de tarjeta.
	 * 
	 * @return Tipo de tarjeta.
	 */
	public CardType getCardType() {
		ASN1UTF8String value = nativeKeyAccess.getCardType();
		// An empty string means no card type. Any other value must match a CardType constant name,
		// or valueOf throws IllegalArgumentException.
		return value == null || value.getString().isEmpty()
				? null 
				: CardType.valueOf(value.getString());
	}

	/**
	 * Obtiene la identidad del repositorio de certificados al que pertenece.
	 * 
	 * @return Id de la tarjeta.
	 */
	public String getCardIdentity() {
		ASN1UTF8String value = nativeKeyAccess.getCardIdentity();
		return value == null ? null : value.getString();
	}

	/**
	 * Obtiene la referencia de la clave de firma dentro del repositorio de
	 * certificados.
	 * 
	 * @return Referencia a la clave de firma dentro del repositorio.
	 */
	public byte getKeyRef() {
		ASN1UTF8String value = nativeKeyAccess.getKeyRef();
		if (value == null) {
			// A missing key reference reads as 0, which looks the same as a stored reference of 0.
			return 0;
		}
		String keyRefValue = value.getString();
		if (keyRefValue == null) {
			return 0;
		}
		// Only the first character is used; this undoes the ISO-8859-1 mapping done in the
		// constructor.
		return keyRefValue.getBytes(StandardCharsets.ISO_8859_1)[0];
	}

}
