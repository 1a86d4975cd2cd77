package com.tordafen.keystore.decorator;

import com.tordafen.commons.algorithm.SecurityServiceFactory;
import com.tordafen.commons.cert.SecurityUtils;
import com.tordafen.commons.utils.LPLogger;
import com.tordafen.fileutils.cert.X509CertificateLoader;
import com.tordafen.keystore.LPKeystoreConfig;
import com.tordafen.keystore.decorator.asn1.CertificateDecorator;
import com.tordafen.keystore.decorator.asn1.KeyDecoratorAccess;
import com.tordafen.keystore.decorator.asn1.MicrosoftDecoratorAccess;
import com.tordafen.keystore.decorator.asn1.NativeDecoratorAccess;
import com.tordafen.keystore.decorator.asn1.PKCS11DecoratorAccess;
import com.tordafen.keystore.decorator.asn1.PKCS12DecoratorDynamicAccess;
import com.tordafen.keystore.decorator.asn1.WSRawDecoratorAccess;
import com.tordafen.keystore.ui.Resources;
import com.tordafen.keystore.util.ImageIconReadObject;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.swing.Icon;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * Implementation of {@link LP7CertificateDecorator}.
 * 
 */
public class CertificatePropertyDecorator extends PropertyDecorator implements
		LP7CertificateDecorator {

	// Serial version UID
	private static final long serialVersionUID = 1L;

	private static final LPLogger logger = LPLogger
			.getLogger(CertificatePropertyDecorator.class);

	// Standard property const
	private static final String KEY_NAME = "key.name";
	private static final String KEY_DESCRIPTION = "key.description";
	private static final String KEY_CERTIFICATE_PATH = "key.certificatePath";
	private static final String KEY_DN = "key.dn";
	private static final String KEY_ID = "key.id";
	private static final String KEY_ICON = "key.icon";
	private static final String KEY_COLOR = "key.color";

	// Icono por defecto del decorador
	private static final Icon DEFAULT_ICON = Resources.getCertificate();

	// Variable ASN.1
	private transient CertificateDecorator certificateDecorator;

	// Variables nativas
	private String name;
	private String description;
	private Certificate[] certificatePath;
	private boolean containPrivateKey;
	/**
	 * keyAccess and certificateDecorator are transient, so Java serialization of this object
	 * leaves them out.
	 */
	private transient LP7KeyDecoratorAccess keyAccess;

	/**
	 * Constructor de clase.
	 * 
	 * @param identity
	 *            Identidad del decorador.
	 * @param name
	 *            Nombre del decorador.
	 * @param description
	 *            Descripcion del decorador.
	 * @param image
	 *            Icono del decorador, null si no tiene.
	 * @param borderColor
	 *            Color del borde.
	 * @param certificatePath
	 *            Camino de certificados asociado.
	 * @param containPrivateKey
	 *            Flag que indica si el camino de certificados esta asociado
	 *            a una clave privada.
	 * 
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	public CertificatePropertyDecorator(String identity, String name,
			String description, Icon image, Color borderColor,
			Certificate[] certificatePath, boolean containPrivateKey)
			throws IOException, GeneralSecurityException {
		// No key access is recorded, so the encoding has no access entry, and reading it back
		// yields PKCS12 static access.
		this(identity, name, description, image, borderColor, certificatePath,
				containPrivateKey, null);
	}

	/**
	 * Constructor de clase.
	 * 
	 * @param identity
	 *            Identidad del decorador.
	 * @param name
	 *            Nombre del decorador.
	 * @param description
	 *            Descripcion del decorador.
	 * @param image
	 *            Icono del decorador, null si no tiene.
	 * @param borderColor
	 *            Color del borde.
	 * @param certificatePath
	 *            Camino de certificados asociado.
	 * @param containPrivateKey
	 *            Flag que indica si el camino de certificados esta asociado
	 *            a una clave privada.
	 * @param keyAccess
	 *            Objeto que contiene la informacion del acceso a la clave.
	 * 
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	public CertificatePropertyDecorator(String identity, String name,
			String description, Icon image, Color borderColor,
			Certificate[] certificatePath, boolean containPrivateKey,
			LP7KeyDecoratorAccess keyAccess) throws IOException,
			GeneralSecurityException {
		// The native fields and properties are set first. The ASN.1 form below is built separately
		// from the same arguments.
		super(identity);
		// Inicializa el decorador
		buildKeyDecorator(name, description, image, borderColor,
				certificatePath, containPrivateKey, keyAccess);

		// Generar un objeto de tipo CertificateDecorator que utilizaremos en
		// toda la clase
		// Nombre del objeto
		DERUTF8String asn1Name = new DERUTF8String(name);
		// Descripcion del objeto
		DERUTF8String asn1Description = new DERUTF8String(description);
		// Serializar el icono a partir del objeto.
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		ObjectOutputStream objectOutputStream = new ObjectOutputStream(
				byteArrayOutputStream);
		// A null image is encoded as DEFAULT_ICON, which matches the icon property set in
		// buildKeyDecorator.
		objectOutputStream.writeObject(null == image ? DEFAULT_ICON : image);
		// Convertir la imagen serializada en un DER.
		DEROctetString asn1Image = new DEROctetString(
				byteArrayOutputStream.toByteArray());
		// Obtener el color del borde.
		int rgb = borderColor == null ? Color.GRAY.getRGB() : borderColor
				.getRGB();
		// A null border color is encoded as gray.
		ASN1Integer asn1BorderColor = new ASN1Integer(rgb);
		// Generar el camino de certificados, si hay, a partir de un array de
		// ByteString con el certificado codificado.
		DERSequence sequence = null;
		// A null path leaves the sequence out. Otherwise each certificate is re-read from its own
		// encoding, keeping the array order.
		if (certificatePath != null) {
			// Convertit el array en ASN.1
			ASN1EncodableVector certificatesVector = new ASN1EncodableVector();
			for (int index = 0; index < certificatePath.length; index++) {
				ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
						certificatePath[index].getEncoded());
				try (ASN1InputStream asn1InputStream = new ASN1InputStream(
						byteArrayInputStream)) {
					certificatesVector.add(asn1InputStream.readObject());
				}
			}
			sequence = new DERSequence(certificatesVector);
		}
		// Booleano que indica si el camino de certificados contiene clave
		// privada.
		ASN1Boolean asn1ContainPrivateKey = ASN1Boolean
				.getInstance(containPrivateKey);
		// Acceso a objeto de claves
		KeyDecoratorAccess asn1KeyAccess = null;
		if (keyAccess != null) {
			// getType() must be a dotted object identifier string, otherwise this constructor
			// throws.
			ASN1ObjectIdentifier accessType = new ASN1ObjectIdentifier(
					keyAccess.getType());
			ASN1Encodable accessValue = keyAccess.getASN1EncodableObject();
			asn1KeyAccess = new KeyDecoratorAccess(accessType, accessValue);
		}
		// Generar el objeto
		certificateDecorator = new CertificateDecorator(asn1Name,
				asn1Description, asn1Image, asn1BorderColor, sequence,
				asn1ContainPrivateKey, asn1KeyAccess);
	}

	/**
	 * Constructor de clase.
	 * 
	 * @param identity
	 *            Identidad del decorador.
	 * @param encoded
	 *            DER del atributo.
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	public CertificatePropertyDecorator(String identity, byte[] encoded)
			throws IOException, GeneralSecurityException {
		// Only the first ASN.1 object in encoded is read, and it must be a sequence.
		super(identity);
		// Generar el objeto ASN.1 a partir del DER
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				encoded);
		try (ASN1InputStream asn1InputStream = new ASN1InputStream(
				byteArrayInputStream)) {
			certificateDecorator = new CertificateDecorator(ASN1Sequence
					.getInstance(asn1InputStream.readObject()));
		}

		// Generar el camino de certificados
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// One DER stream and buffer serve every certificate in the path.
		ASN1OutputStream asn1OutputStream = ASN1OutputStream.create(baos, "DER");
		// Certificates are parsed with the Bouncy Castle provider.
		Provider provider = SecurityUtils.getBouncyCastleProvider();
		CertificateFactory certificateFactory = SecurityServiceFactory
				.createCertificateFactory("X.509", provider);
		Certificate[] certificatePathFromDecorator = new Certificate[certificateDecorator
				.getCertificatePath().size()];
		for (int index = 0; index < certificateDecorator.getCertificatePath()
				.size(); index++) {
			asn1OutputStream.writeObject(certificateDecorator
					.getCertificatePath().getObjectAt(index));
			X509Certificate x509Certificate = X509CertificateLoader
					.loadCertificate(certificateFactory, baos.toByteArray());
			certificatePathFromDecorator[index] = x509Certificate;
			// Without this reset, the next parse would start with the previous certificate's
			// bytes.
			baos.reset();
		}

		// Generar el icono
		Icon image = readImage();
		// Generar el color del borde
		Color borderColor = new Color(certificateDecorator.getBorderColor()
				.getValue().intValue());
		// Generar el flag de posesion de clave privada
		boolean isDecoratorContainingPrivateKey = certificateDecorator
				.getContainPrivateKey().isTrue();
		// Obtener acceso a clave
		LP7KeyDecoratorAccess lp7KeyDecoratorAccess = readKeyAccess();

		// Inicializar el decorador de clave
		buildKeyDecorator(certificateDecorator.getName().getString(),
				certificateDecorator.getDescription().getString(), image,
				borderColor, certificatePathFromDecorator,
				isDecoratorContainingPrivateKey, lp7KeyDecoratorAccess);
	}

	/**
	 * Recuperar el icono del decorador.
	 * 
	 * @return Un objeto de tipo Icon, o null si no hay entorno grafico.
	 * @throws IOException
	 */
	private Icon readImage() throws IOException {
		// Generar el icono
		Icon image = null;
		
		// Only load the icon if in graphic mode
		if (LPKeystoreConfig.isToolkitAvailable()) {
			// Without a toolkit the stored icon is not deserialized, and the icon property falls
			// back to DEFAULT_ICON.
			try {
				ObjectInputStream objectInputStream = new ImageIconReadObject(
						new ByteArrayInputStream(certificateDecorator.getImage()
								.getOctets()));
				image = (Icon) objectInputStream.readObject();
			} catch (Exception e) {
				// Any deserialization failure, including a failed cast to Icon, fails the whole
				// constructor as an IOException.
				throw new IOException(e.getMessage(), e);
			}
		}
		
		return image;
	}

	/**
	 * Recuperar el acceso a clave.
	 * 
	 * @return Acceso a clave.
	 */
	private LP7KeyDecoratorAccess readKeyAccess() {
		// Obtener acceso a la clave
		LP7KeyDecoratorAccess lp7KeyDecoratorAccess = null;
		KeyDecoratorAccess keyDecoratorAccess = certificateDecorator
				.getKeyAccess();
		if (keyDecoratorAccess != null) {
			String accessType = keyDecoratorAccess.getType().getId();
			ASN1Encodable accessValue = keyDecoratorAccess.getValue();
			// The access type identifier selects the implementation. An absent entry and an
			// unknown type both fall back to PKCS12 static access.
			if (accessType.equals(LP7CertificateDecorator.PKCS11_ACCESS)) {
				lp7KeyDecoratorAccess = new PKCS11KeyDecoratorAccess(
						PKCS11DecoratorAccess.getInstance(accessValue));
			} else if (accessType
					.equals(LP7CertificateDecorator.PKCS12_DYNAMIC_ACCESS)) {
				lp7KeyDecoratorAccess = new PKCS12KeyDecoratorDynamicAccess(
						PKCS12DecoratorDynamicAccess.getInstance(accessValue));
			} else if (accessType
					.equals(LP7CertificateDecorator.MICROSOFT_KEYSTORE_ACCESS)) {
				lp7KeyDecoratorAccess = new MicrosoftKeyDecoratorAccess(
						MicrosoftDecoratorAccess.getInstance(accessValue));
			} else if (accessType
					.equals(LP7CertificateDecorator.WSRAW_KEYSTORE_ACCESS)) {
				lp7KeyDecoratorAccess = new WSRawKeyDecoratorAccess(
						WSRawDecoratorAccess.getInstance(accessValue));
			} else if (accessType
					.equals(LP7CertificateDecorator.NATIVE_KEYSTORE_ACCESS)) {
				lp7KeyDecoratorAccess = new NativeKeyDecoratorAccess(
						NativeDecoratorAccess.getInstance(accessValue));
			} else {
				lp7KeyDecoratorAccess = new PKCS12KeyDecoratorStaticAccess();
			}
		} else {
			lp7KeyDecoratorAccess = new PKCS12KeyDecoratorStaticAccess();
		}
		return lp7KeyDecoratorAccess;
	}

	/**
	 * Inicializar el decorador de clave.
	 * 
	 * @param name
	 *            Nombre del decorador.
	 * @param description
	 *            Descripcion del decorador.
	 * @param image
	 *            Icono del decorador, null si no tiene.
	 * @param borderColor
	 *            Color del borde.
	 * @param certificatePath
	 *            Camino de certificados asociado.
	 * @param containPrivateKey
	 *            Flag que indica si el camino de certificados esta asociado
	 *            a una clave privada.
	 * @param keyAccess
	 *            Objeto que contiene la informacion del acceso a la clave.
	 */
	private void buildKeyDecorator(String name, String description,
			Icon image, Color borderColor,
			Certificate[] certificatePath, boolean containPrivateKey,
			LP7KeyDecoratorAccess keyAccess) {
		// Guardar la informacion nativa de la clase
		this.name = name;
		this.description = description;
		this.certificatePath = certificatePath;
		this.containPrivateKey = containPrivateKey;
		this.keyAccess = keyAccess;
		
		// Guardar la informacion estandar
		setProperty(KEY_NAME, name);
		setProperty(KEY_DESCRIPTION, description);
		setProperty(KEY_ICON, null == image ? DEFAULT_ICON : image);
		setProperty(KEY_COLOR, borderColor);
		// The path is stored as given, null included. KEY_DN and KEY_ID are set only when the path
		// holds at least one certificate.
		setProperty(KEY_CERTIFICATE_PATH, certificatePath);
		// Calcular el DN del certificado
		if (certificatePath != null && certificatePath.length > 0) {
			// Generar el DN del certificado
			X509Certificate certificate = (X509Certificate) certificatePath[0];
			// The DN and identifier come from the certificate at index 0, which must be an
			// X509Certificate or the cast throws.
			setProperty(
					KEY_DN,
					X509NameHelper.getX500AttributeValues(
							certificate.getSubjectX500Principal(), ", "));
			// Calcular el identificador del decorador
			try {
				// The identifier is the 20-byte SHA-1 digest of that certificate's encoding. On
				// failure it is an empty array and the error is logged.
				byte[] digestValue = MessageDigest.getInstance("SHA-1").digest(
						certificate.getEncoded());
				setProperty(KEY_ID, digestValue);
			} catch (Exception exception) {
				setProperty(KEY_ID, new byte[0]);
				logger.error("Cannot compute the decorator identifier",
						exception);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Icon getIcon() {
		return (Icon) getProperty(KEY_ICON);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setIcon(Icon icon) {
		// A null icon is replaced by DEFAULT_ICON. Only the property changes, so getEncoded keeps
		// the icon from construction.
		setProperty(KEY_ICON, null == icon ? DEFAULT_ICON : icon);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		// The name, description, path, flag and access come from the fields set in
		// buildKeyDecorator, not from the property map.
		return name;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription() {
		return description;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Color getBorderColor() {
		return (Color) getProperty(KEY_COLOR);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Certificate[] getCertificatePath() {
		return certificatePath;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean getContainPrivateKey() {
		return containPrivateKey;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public LP7KeyDecoratorAccess getKeyAccess() {
		return keyAccess;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte[] getEncoded() throws IOException {
		// The encoding is the ASN.1 object built at construction, so later changes made through
		// setIcon are not part of it.
		return certificateDecorator.toASN1Primitive().getEncoded();
	}
}
