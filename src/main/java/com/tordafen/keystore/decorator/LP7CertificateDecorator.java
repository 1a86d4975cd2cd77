package com.tordafen.keystore.decorator;

import com.tordafen.keystore.LP7PropertyDecorator;

import java.io.IOException;
import java.security.cert.Certificate;

/**
 * Decorador de un camino de certificados. Proporciona informacion adicional
 * del camino de certificados.
 * 
 */
public interface LP7CertificateDecorator extends LP7PropertyDecorator {

	/**
	 * Constante que indica el identificador del tipo de acceso a PKCS#11.
	 */
	public static final String PKCS11_ACCESS = "1.3.6.1.4.1.22542.3.1.1";
	/**
	 * Constante que indica el identificador del tipo de acceso a PKCS#12
	 * con nombre de fichero incrustrado.
	 */
	public static final String PKCS12_STATIC_ACCESS = "1.3.6.1.4.1.22542.3.1.2";
	/**
	 * Constante que indica el identificador del tipo de acceso a PKCS#12
	 * con posibilidad de variar el nombre del fichero.
	 */
	public static final String PKCS12_DYNAMIC_ACCESS = "1.3.6.1.4.1.22542.3.1.3";
	/**
	 * Constante que indica el identificador del tipo de acceso a Microsoft
	 * KeyStore.
	 */
	public static final String MICROSOFT_KEYSTORE_ACCESS = "1.3.6.1.4.1.22542.3.1.4";
	/**
	 * Constante que indica el identificador del tipo de acceso a cualquier
	 * KeyStore.
	 */
	public static final String WSRAW_KEYSTORE_ACCESS = "1.3.6.1.4.1.22542.3.1.5";
	/**
	 * Constante que indica el identificador del tipo de acceso a KeyStore
	 * nativo.
	 */
	public static final String NATIVE_KEYSTORE_ACCESS = "1.3.6.1.4.1.22542.3.1.6";

	/**
	 * Devuelve el nombre de la clave.
	 * 
	 * @return Nombre de clave.
	 */
	public String getName();

	/**
	 * Devuelve la descripcion de la clave.
	 * 
	 * @return descripcion de la clave.
	 */
	public String getDescription();

	/**
	 * Devuelve el camino de certificados que compone la clave.
	 * 
	 * @return Camino de certificados.
	 */
	public Certificate[] getCertificatePath();

	/**
	 * Indica si el camino de certificados contiene clave privada.
	 * 
	 * @return <code>true</code> si contiene clave privada.
	 */
	public boolean getContainPrivateKey();

	/**
	 * Obtener un objeto con la informacion necesaria para el acceso a la
	 * clave privada del certificado.
	 * 
	 * @return Acceso a clave.
	 */
	public LP7KeyDecoratorAccess getKeyAccess();

	/**
	 * Obtiene el array de bytes que codifica el contenido del atributo.
	 * 
	 * @return Array de bytes con el contenido del atributo.
	 * @throws IOException
	 */
	public byte[] getEncoded() throws IOException;
}
