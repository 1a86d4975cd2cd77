/*
 * Adapts the ASN.1 WSRawDecoratorAccess structure to the LP7KeyDecoratorAccess interface by
 * translating between plain Java strings and bytes and the UTF8String fields the structure holds.
 * The constructors wrap each non-null argument in a DERUTF8String and leave absent ones null. The
 * getters reverse this and return null for any field the structure lacks. PKCS#12 data is carried
 * as Base64 text: it is encoded on the way in and decoded by getPkcs12.
 */
package com.tordafen.keystore.decorator;

import com.tordafen.fileutils.codecs.BinaryCodecs;
import com.tordafen.keystore.decorator.asn1.DecoratorObjectIdentifiers;
import com.tordafen.keystore.decorator.asn1.WSRawDecoratorAccess;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1UTF8String;
import org.bouncycastle.asn1.DERUTF8String;

public class WSRawKeyDecoratorAccess implements LP7KeyDecoratorAccess
{
	private WSRawDecoratorAccess wsRawKeyAccess;

	public WSRawKeyDecoratorAccess(String keyAlias, String rawProviderEndpointAddress)
	{
		// The cast selects the String overload, because a bare null would match both this and the
		// byte[] constructor; the PKCS#12 field is then left empty.
		this(keyAlias, rawProviderEndpointAddress, (String)null);
	}

	public WSRawKeyDecoratorAccess(String keyAlias, String rawProviderEndpointAddress, byte[] pkcs12)
	{
		// Base64-encodes the raw PKCS#12 bytes so they can be stored in a UTF-8 string field.
		this(keyAlias, rawProviderEndpointAddress, BinaryCodecs.BASE64.encode(pkcs12));
	}

	public WSRawKeyDecoratorAccess(String keyAlias, String rawProviderEndpointAddress, String base64Pkcs12)
	{
		DERUTF8String asn1KeyAlias = null;
		if (keyAlias != null)
			asn1KeyAlias = new DERUTF8String(keyAlias);

		DERUTF8String asn1RawProviderEndpointAddress = null;
		if (rawProviderEndpointAddress != null)
			asn1RawProviderEndpointAddress = new DERUTF8String(rawProviderEndpointAddress);

		DERUTF8String asn1Base64Pkcs12 = null;
		if (base64Pkcs12 != null)
			asn1Base64Pkcs12 = new DERUTF8String(base64Pkcs12);

		wsRawKeyAccess = new WSRawDecoratorAccess(asn1KeyAlias, asn1RawProviderEndpointAddress, asn1Base64Pkcs12);
	}

	public WSRawKeyDecoratorAccess(WSRawDecoratorAccess decoratorAccess)
	{
		this.wsRawKeyAccess = decoratorAccess;
	}

	@Override
	public String getType()
	{
		return DecoratorObjectIdentifiers.TORDAFEN_KEY_ACCESS_WSRAW;
	}

	@Override
	public byte[] getEncoded() throws IOException
	{
		return wsRawKeyAccess.toASN1Primitive().getEncoded();
	}

	@Override
	public ASN1Encodable getASN1EncodableObject()
	{
		return wsRawKeyAccess;
	}

	public String getKeyAlias()
	{
		ASN1UTF8String keyAlias = wsRawKeyAccess.getKeyAlias();

		return keyAlias == null ? null : keyAlias.getString();
	}

	public String getRawProviderEndpointAddress()
	{
		ASN1UTF8String url = wsRawKeyAccess.getRawProviderEndpointAddress();

		return url == null ? null : url.getString();
	}

	public byte[] getPkcs12()
	{
		byte[] data = null;
		ASN1UTF8String der = wsRawKeyAccess.getBase64Pkcs12();
		if (der != null)
			data = BinaryCodecs.BASE64.decode(der.getString());

		return data;
	}
}
