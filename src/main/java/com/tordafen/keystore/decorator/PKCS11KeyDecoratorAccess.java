package com.tordafen.keystore.decorator;

import com.tordafen.keystore.LPKeystoreConfig;
import com.tordafen.keystore.PathsUtils;
import com.tordafen.keystore.decorator.asn1.PKCS11DecoratorAccess;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1UTF8String;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * PKCS#11 acces decorator.
 * 
 */
public class PKCS11KeyDecoratorAccess implements LP7KeyDecoratorAccess {

	private PKCS11DecoratorAccess pkcs11KeyAccess;

	/**
	 * Constructor de clase.
	 * 
	 * @param pkcs11Library
	 *            Camino con el modulo PKCS#11 asociado a la clave.
	 * @param keyAlias
	 *            Alias de la clave en el KeyStore.
	 * @param tokenManufacturerID
	 *            ID del fabricante de la tarjeta.
	 * @param tokenSerialNumber
	 *            Numero de serie de la tarjeta.
	 * @param tokenLabel
	 *            Etiqueta del token.
	 */
	public PKCS11KeyDecoratorAccess(String pkcs11Library, String keyAlias,
			String tokenManufacturerID, String tokenSerialNumber,
			String tokenLabel) {
		// Same as the full constructor with the digest implementation flag set to false.
		this(pkcs11Library, keyAlias, tokenManufacturerID, tokenSerialNumber,
				tokenLabel, false);
	}

	/**
	 * Constructor de clase.
	 * 
	 * @param pkcs11Library
	 *            Camino con el modulo PKCS#11 asociado a la clave.
	 * @param keyAlias
	 *            Alias de la clave en el KeyStore.
	 * @param tokenManufacturerID
	 *            ID del fabricante de la tarjeta.
	 * @param tokenSerialNumber
	 *            Numero de serie de la tarjeta.
	 * @param tokenLabel
	 *            Etiqueta del token.
	 * @param digestImplementationInternal
	 *            <code>true</code> si la resumidora de firmar es interna.
	 */
	public PKCS11KeyDecoratorAccess(String pkcs11Library, String keyAlias,
			String tokenManufacturerID, String tokenSerialNumber,
			String tokenLabel, boolean digestImplementationInternal) {
		DERUTF8String asn1KeyAlias = null;
		if (keyAlias != null) {
			asn1KeyAlias = new DERUTF8String(keyAlias);
		}
		DERUTF8String asn1TokenManufacturerID = null;
		if (tokenManufacturerID != null) {
			asn1TokenManufacturerID = new DERUTF8String(tokenManufacturerID);
		}
		DERUTF8String asn1TokenSerialNumber = null;
		if (tokenSerialNumber != null) {
			asn1TokenSerialNumber = new DERUTF8String(tokenSerialNumber);
		}
		DERUTF8String asn1TokenLabel = null;
		if (tokenLabel != null) {
			asn1TokenLabel = new DERUTF8String(tokenLabel);
		}
		// The flag is always set here, even when false, so objects built by this constructor
		// always encode tag 4.
		ASN1Boolean asn1DigestImplementationInternal = ASN1Boolean
				.getInstance(digestImplementationInternal);
		// The library path is stored in the form chosen by the relative-paths setting in force at
		// construction time. getPkcs11Library converts it back using the setting in force when it
		// is read, so changing the setting in between changes what is returned.
		pkcs11KeyAccess = new PKCS11DecoratorAccess(
				new DERUTF8String(PathsUtils.createStorablePath(pkcs11Library,
						LPKeystoreConfig.isUseRelativePaths())), asn1KeyAlias,
				asn1TokenManufacturerID, asn1TokenSerialNumber, asn1TokenLabel,
				asn1DigestImplementationInternal);
	}

	/**
	 * Constructor de clase.
	 * 
	 * @param decoratorAccess
	 *            El objeto ASN.1.
	 */
	public PKCS11KeyDecoratorAccess(PKCS11DecoratorAccess decoratorAccess) {
		// Wraps the decoded object as it is. Fields missing from older encodings stay null, and
		// the getters below map null to null or false.
		pkcs11KeyAccess = decoratorAccess;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getType() {
		return LP7CertificateDecorator.PKCS11_ACCESS;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte[] getEncoded() throws IOException {
		return pkcs11KeyAccess.toASN1Primitive().getEncoded();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ASN1Encodable getASN1EncodableObject() {
		return pkcs11KeyAccess;
	}

	/**
	 * Obtiene el camino del fichero con el modulo nativo de acceso al
	 * PKCS#11.
	 * 
	 * @return El nombre del modulo nativo del PKCS#11.
	 */
	public String getPkcs11Library() {
		// The library is the one mandatory string in every encoding version, so it is read without
		// a null check, unlike the other fields.
		return PathsUtils.createUsablePath(pkcs11KeyAccess.getPkcs11Library()
				.getString(), LPKeystoreConfig.isUseRelativePaths());
	}

	/**
	 * Obtiene el alias de la clave.
	 * 
	 * En caso de no haber alias se devolvera <code>null</code>.
	 * 
	 * @return Alias de la clave.
	 */
	public String getKeyAlias() {
		ASN1UTF8String keyAlias = pkcs11KeyAccess.getKeyAlias();
		return keyAlias == null ? null : keyAlias.getString();
	}

	/**
	 * Obtiene el ID del fabricante del token.
	 * 
	 * @return ID del fabricante del token.
	 */
	public String getTokenManufacturerID() {
		ASN1UTF8String tokenManufacturerID = pkcs11KeyAccess
				.getTokenManufacturerID();
		return tokenManufacturerID == null ? null : tokenManufacturerID
				.getString();
	}

	/**
	 * Obtiene el numero de serie del token.
	 * 
	 * @return Numero de serie del token.
	 */
	public String getTokenSerialNumber() {
		ASN1UTF8String tokenSerialNumber = pkcs11KeyAccess
				.getTokenSerialNumber();
		return tokenSerialNumber == null ? null : tokenSerialNumber.getString();
	}

	/**
	 * Obtiene la etiqueta del token.
	 * 
	 * @return Etiqueta del token.
	 */
	public String getTokenLabel() {
		ASN1UTF8String tokenLabel = pkcs11KeyAccess.getTokenLabel();
		return tokenLabel == null ? null : tokenLabel.getString();
	}

	/**
	 * Indica si la implementacion es interna.
	 * 
	 * @return <code>true</code> si la implementacion es interna.
	 */
	public boolean isDigestImplementationInternal() {
		ASN1Boolean digestImplementationInternal = pkcs11KeyAccess
				.getDigestImplementationInternal();
		// A missing flag, as in version 1 data, reads as false, which matches the default of the
		// shorter constructor.
		return digestImplementationInternal == null ? false
				: digestImplementationInternal.isTrue();
	}
}
