package com.tordafen.keystore.decorator.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1UTF8String;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * Encodes key access data made of a version and a UTF8String key alias as a two-element SEQUENCE,
 * with the decoder and toASN1Primitive using the same element order.
 */
public class MicrosoftDecoratorAccess implements ASN1Encodable
{
	public static final int CURRENT_VERSION = 1;

	private ASN1Integer version;
	private ASN1UTF8String keyAlias;

	public static MicrosoftDecoratorAccess getInstance(Object o)
	{
		if (o == null || o instanceof MicrosoftDecoratorAccess)
		{
			return (MicrosoftDecoratorAccess)o;
		}

		if (o instanceof ASN1Sequence)
		{
			return new MicrosoftDecoratorAccess((ASN1Sequence)o);
		}

		throw new IllegalArgumentException("Unknown object in factory");
	}

	public MicrosoftDecoratorAccess(DERUTF8String keyAlias)
	{
		// New instances always carry CURRENT_VERSION, while decoded ones keep the stored version,
		// so re-encoding a decoded instance preserves it.
		this.version = new ASN1Integer(CURRENT_VERSION);
		this.keyAlias = keyAlias;
	}

	public MicrosoftDecoratorAccess(ASN1Sequence seq)
	{
		int seqStart = 0;

		// Elements are read by index, so a sequence with fewer than two elements makes getObjectAt
		// throw, and extra trailing elements are ignored.
		version = ASN1Integer.getInstance(seq.getObjectAt(seqStart)); ++seqStart;
		keyAlias = ASN1UTF8String.getInstance(seq.getObjectAt(seqStart)); ++seqStart;
	}

	public ASN1Integer getVersion()
	{
		return version;
	}

	public ASN1UTF8String getKeyAlias()
	{
		return keyAlias;
	}

	/************************
	 *** ASN1Encodable   ***
	 ************************/

	public ASN1Primitive toASN1Primitive()
	{
		ASN1EncodableVector v = new ASN1EncodableVector();

		v.add(version);
		v.add(keyAlias);

		return new DERSequence(v);
	}
}
