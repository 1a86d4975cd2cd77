package com.tordafen.keystore.decorator;

import com.tordafen.keystore.LPKeystoreConfig;
import com.tordafen.keystore.PathsUtils;
import com.tordafen.keystore.decorator.asn1.PKCS12DecoratorDynamicAccess;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * PKCS#12 dynamic access decorator.
 * 
 */
public class PKCS12KeyDecoratorDynamicAccess implements LP7KeyDecoratorAccess {

	private PKCS12DecoratorDynamicAccess pkcs12KeyAccess;

	/**
	 * Constructor de clase.
	 * 
	 * @param pkcs12DefaultFile
	 *            Nombre del fichero PKCS#12 por defecto.
	 */
	public PKCS12KeyDecoratorDynamicAccess(String pkcs12DefaultFile) {
		// The path is stored in the form chosen by the relative-paths setting at construction
		// time.
		pkcs12KeyAccess = new PKCS12DecoratorDynamicAccess(new DERUTF8String(
				PathsUtils.createStorablePath(pkcs12DefaultFile,
						LPKeystoreConfig.isUseRelativePaths())));
	}

	/**
	 * Constructor de clase.
	 * 
	 * @param decoratorAccess
	 *            El objeto ASN.1.
	 */
	public PKCS12KeyDecoratorDynamicAccess(
			PKCS12DecoratorDynamicAccess decoratorAccess) {
		pkcs12KeyAccess = decoratorAccess;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getType() {
		return LP7CertificateDecorator.PKCS12_DYNAMIC_ACCESS;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte[] getEncoded() throws IOException {
		return pkcs12KeyAccess.toASN1Primitive().getEncoded();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ASN1Encodable getASN1EncodableObject() {
		return pkcs12KeyAccess;
	}

	/**
	 * Obtener el nombre del KeyStore por defecto.
	 * 
	 * @return Nombre del KeyStore por defecto.
	 */
	public String getPkcs12DefaultFile() {
		// Converted back with the setting current at this call, so changing it after construction
		// changes the result. Assumes the default file is present; a missing one fails here.
		return PathsUtils.createUsablePath(pkcs12KeyAccess.getDefaultFile()
				.getString(), LPKeystoreConfig.isUseRelativePaths());
	}
}
