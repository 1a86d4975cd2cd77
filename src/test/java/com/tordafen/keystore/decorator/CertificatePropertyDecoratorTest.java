/*
 * Checks that CertificatePropertyDecorator survives getEncoded() and parsing back for each key
 * access type, keeping name, certificate path, icon and border colour. It also checks that a
 * decorator made without an explicit access reads back with PKCS12KeyDecoratorStaticAccess. A last
 * test runs this class's main in a child JVM to check LPKeystoreConfig.isToolkitAvailable() when
 * the display cannot be reached.
 */
package com.tordafen.keystore.decorator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tordafen.keystore.LPKeystoreConfig;
import com.tordafen.keystore.TestCertificates;
import com.tordafen.keystore.decorator.asn1.PKCS11DecoratorAccess;
import com.tordafen.keystore.ui.Resources;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.swing.ImageIcon;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Encodes decorators with each key access type and parses them back.
 */
public class CertificatePropertyDecoratorTest {

	/**
	 * One self-signed certificate made once for the class and shared by every round trip.
	 */
	private static Certificate[] path;

	@BeforeClass
	public static void createPath() throws Exception {
		KeyPair keys = TestCertificates.keyPair();
		X509Certificate certificate = TestCertificates.selfSigned("CN=Decorated, O=Test", keys, false, 30);
		path = new Certificate[] { certificate };
	}

	/**
	 * Encodes a decorator carrying the access, parses the bytes with the same identity, checks the
	 * parts every access shares and returns the parsed access so each test can check its own
	 * fields.
	 */
	private static LP7KeyDecoratorAccess roundTrip(LP7KeyDecoratorAccess access) throws Exception {
		CertificatePropertyDecorator decorator = new CertificatePropertyDecorator("id", "name", "description", null, null, path, true, access);
		CertificatePropertyDecorator parsed = new CertificatePropertyDecorator("id", decorator.getEncoded());
		assertEquals("name", parsed.getName());
		assertArrayEquals(path, parsed.getCertificatePath());
		assertEquals(access.getType(), parsed.getKeyAccess().getType());
		return parsed.getKeyAccess();
	}

	@Test
	public void pkcs11AccessComesBack() throws Exception {
		PKCS11KeyDecoratorAccess access = (PKCS11KeyDecoratorAccess) roundTrip(
				new PKCS11KeyDecoratorAccess("/usr/lib/token.so", "alias", "maker", "0042", "label", true));
		assertEquals("/usr/lib/token.so", access.getPkcs11Library());
		assertEquals("alias", access.getKeyAlias());
		assertEquals("maker", access.getTokenManufacturerID());
		assertEquals("0042", access.getTokenSerialNumber());
		assertEquals("label", access.getTokenLabel());
		assertTrue(access.isDigestImplementationInternal());

		// An ASN.1 sequence of only the integer 1 and a library path, without the digest flag;
		// after a round trip the test expects the flag to read as false.
		PKCS11DecoratorAccess version1 = new PKCS11DecoratorAccess(new DERSequence(new ASN1Encodable[] { new ASN1Integer(1), new DERUTF8String("/usr/lib/old.so") }));
		assertFalse(((PKCS11KeyDecoratorAccess) roundTrip(new PKCS11KeyDecoratorAccess(version1))).isDigestImplementationInternal());
	}

	@Test
	public void pkcs12AndMicrosoftAccessesComeBack() throws Exception {
		assertEquals("/data/key.p12", ((PKCS12KeyDecoratorDynamicAccess) roundTrip(new PKCS12KeyDecoratorDynamicAccess("/data/key.p12"))).getPkcs12DefaultFile());
		assertTrue(roundTrip(new PKCS12KeyDecoratorStaticAccess()) instanceof PKCS12KeyDecoratorStaticAccess);
		assertEquals("ab12", ((MicrosoftKeyDecoratorAccess) roundTrip(new MicrosoftKeyDecoratorAccess("ab12"))).getKeyAlias());
	}

	@Test
	public void wsRawAccessComesBack() throws Exception {
		WSRawKeyDecoratorAccess access = (WSRawKeyDecoratorAccess) roundTrip(
				new WSRawKeyDecoratorAccess("alias", "http://127.0.0.1:1/sign", new byte[] { 1, 2, 3 }));
		assertEquals("alias", access.getKeyAlias());
		assertEquals("http://127.0.0.1:1/sign", access.getRawProviderEndpointAddress());
		assertArrayEquals(new byte[] { 1, 2, 3 }, access.getPkcs12());
	}

	@Test
	public void nativeAccessWithoutCardTypeComesBack() throws Exception {
		NativeKeyDecoratorAccess access = (NativeKeyDecoratorAccess) roundTrip(new NativeKeyDecoratorAccess("alias", null, "card-1", (byte) 7));
		assertEquals("alias", access.getKeyAlias());
		assertNull(access.getCardType());
		assertEquals("card-1", access.getCardIdentity());
		assertEquals(7, access.getKeyRef());
		// 0x90 does not fit a signed byte and is stored as -112, so this checks that a negative
		// key reference keeps its value.
		assertEquals((byte) 0x90, ((NativeKeyDecoratorAccess) roundTrip(new NativeKeyDecoratorAccess("alias", null, "card-1", (byte) 0x90))).getKeyRef());
	}

	@Test
	public void iconAndBorderColourSurvive() throws Exception {
		ImageIcon icon = new ImageIcon(new BufferedImage(3, 5, BufferedImage.TYPE_INT_ARGB));
		CertificatePropertyDecorator decorator = new CertificatePropertyDecorator("id", "n", "d", icon, Color.RED, path, false);
		CertificatePropertyDecorator parsed = new CertificatePropertyDecorator("id", decorator.getEncoded());
		assertEquals(Color.RED, parsed.getBorderColor());
		// The height of 5 matches the 3 by 5 image given above.
		assertEquals(5, parsed.getIcon().getIconHeight());
		// The seven-argument constructor takes no access and is expected to give a static PKCS#12
		// access.
		assertTrue(parsed.getKeyAccess() instanceof PKCS12KeyDecoratorStaticAccess);

		CertificatePropertyDecorator plain = new CertificatePropertyDecorator("id", "n", "d", null, null, path, false);
		// Without an icon the parsed decorator is expected to carry the icon of
		// Resources.getCertificate(), compared by height.
		assertEquals(Resources.getCertificate().getIconHeight(), new CertificatePropertyDecorator("id", plain.getEncoded()).getIcon().getIconHeight());
	}

	/**
	 * Prints whether the toolkit is available; {@link #noReachableDisplayMeansNoToolkit()} runs it.
	 */
	public static void main(String[] args) {
		// Its output ends with "toolkit true" or "toolkit false"; the child process of the last
		// test reads it.
		System.out.print("toolkit " + LPKeystoreConfig.isToolkitAvailable());
	}

	@Test
	public void noReachableDisplayMeansNoToolkit() throws Exception {
		// Starts the same java with the same class path and headless set to false, running this
		// class's main.
		ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=false",
				"-cp", System.getProperty("java.class.path"), CertificatePropertyDecoratorTest.class.getName());
		// Points DISPLAY at a display that the test expects not to answer.
		builder.environment().put("DISPLAY", ":4711");
		// Standard error joins the output, so any error text shows in the failure message.
		builder.redirectErrorStream(true);
		Process java = builder.start();
		String output = new String(java.getInputStream().readAllBytes());
		assertEquals(output, 0, java.waitFor());
		// endsWith allows other output to come before the printed line.
		assertTrue(output, output.endsWith("toolkit false"));
	}
}
