/*
 * Encodes dynamic PKCS#12 key access data as a two-element SEQUENCE of a version and a UTF8String
 * default file, with the decoder and toASN1Primitive using the same element order.
 */
package com.tordafen.keystore.decorator.asn1;

import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1UTF8String;
import org.bouncycastle.asn1.DERSequence;

public class PKCS12DecoratorDynamicAccess implements ASN1Encodable
{
	public static final int CURRENT_VERSION = 1;

	private ASN1Integer version;
	private ASN1UTF8String defaultFile;

	public static PKCS12DecoratorDynamicAccess getInstance(Object o)
	{
		if (o == null || o instanceof PKCS12DecoratorDynamicAccess)
		{
			return (PKCS12DecoratorDynamicAccess)o;
		}

		if (o instanceof ASN1Sequence)
		{
			return new PKCS12DecoratorDynamicAccess((ASN1Sequence)o);
		}

		throw new IllegalArgumentException("Unknown object in factory");
	}

	public PKCS12DecoratorDynamicAccess(ASN1UTF8String defaultFile)
	{
		// New instances take CURRENT_VERSION, while decoded ones keep the stored version, so
		// re-encoding a decoded instance preserves it.
		this.version = new ASN1Integer(CURRENT_VERSION);
		this.defaultFile = defaultFile;
	}

	public PKCS12DecoratorDynamicAccess(ASN1Sequence sequence)
	{
		final Enumeration<?> e = sequence.getObjects();

		// Both fields are read in order from the enumeration: a shorter sequence makes nextElement
		// fail, and any elements after the second are ignored.
		this.version = ASN1Integer.getInstance(e.nextElement());
		this.defaultFile = ASN1UTF8String.getInstance(e.nextElement());
	}

	public ASN1Integer getVersion()
	{
		return version;
	}

	public ASN1UTF8String getDefaultFile()
	{
		return defaultFile;
	}

	/************************
	 *** ASN1Encodable   ***
	 ************************/

	public ASN1Primitive toASN1Primitive()
	{
		ASN1EncodableVector v = new ASN1EncodableVector();

		v.add(version);
		v.add(defaultFile);

		return new DERSequence(v);
	}
}
