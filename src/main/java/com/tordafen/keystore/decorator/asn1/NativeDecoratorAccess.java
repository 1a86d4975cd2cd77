/*
 * Encodes native key access data as a fixed SEQUENCE of a version followed by four UTF8String
 * fields: key alias, card type, card identity and key reference. Every field is positional and
 * none is optional. The decoder reads by index and ignores trailing elements, so a field appended
 * at the end would still let this class decode, while one inserted earlier would shift all the
 * others.
 */
package com.tordafen.keystore.decorator.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1UTF8String;
import org.bouncycastle.asn1.DERSequence;

public class NativeDecoratorAccess implements ASN1Encodable
{
	public static final int CURRENT_VERSION = 1;

	private ASN1Integer version;
	private ASN1UTF8String keyAlias;
	private ASN1UTF8String cardType;
	private ASN1UTF8String cardIdentity;
	private ASN1UTF8String keyRef;

	public static NativeDecoratorAccess getInstance(Object o)
	{
		if (o == null || o instanceof NativeDecoratorAccess)
		{
			return (NativeDecoratorAccess)o;
		}

		if (o instanceof ASN1Sequence)
		{
			return new NativeDecoratorAccess((ASN1Sequence)o);
		}

		throw new IllegalArgumentException("Unknown object in factory");
	}

	public NativeDecoratorAccess(ASN1UTF8String keyAlias, ASN1UTF8String cardType, ASN1UTF8String cardIdentity, ASN1UTF8String keyRef)
	{
		// Stamps version 1, which is the same value as CURRENT_VERSION.
		this.version = new ASN1Integer(1);
		this.keyAlias = keyAlias;
		this.cardType = cardType;
		this.cardIdentity = cardIdentity;
		this.keyRef = keyRef;
	}

	public NativeDecoratorAccess(ASN1Sequence seq)
	{
		int seqStart = 0;

		// A sequence with fewer than five elements makes getObjectAt throw, and a non-string in
		// any of the last four positions makes getInstance throw.
		version = ASN1Integer.getInstance(seq.getObjectAt(seqStart)); ++seqStart;
		keyAlias = ASN1UTF8String.getInstance(seq.getObjectAt(seqStart)); ++seqStart;
		cardType = ASN1UTF8String.getInstance(seq.getObjectAt(seqStart)); ++seqStart;
		cardIdentity = ASN1UTF8String.getInstance(seq.getObjectAt(seqStart)); ++seqStart;
		keyRef = ASN1UTF8String.getInstance(seq.getObjectAt(seqStart)); ++seqStart;
	}

	public ASN1Integer getVersion()
	{
		return version;
	}

	public ASN1UTF8String getKeyAlias()
	{
		return keyAlias;
	}

	public ASN1UTF8String getCardType()
	{
		return cardType;
	}

	public ASN1UTF8String getCardIdentity()
	{
		return cardIdentity;
	}

	public ASN1UTF8String getKeyRef()
	{
		return keyRef;
	}

	/************************
	 *** ASN1Encodable   ***
	 ************************/

	public ASN1Primitive toASN1Primitive()
	{
		ASN1EncodableVector v = new ASN1EncodableVector();

		v.add(version);
		v.add(keyAlias);
		v.add(cardType);
		v.add(cardIdentity);
		v.add(keyRef);

		return new DERSequence(v);
	}
}
