/*
 * Pairs an access type OID with an optional type-specific value, encoded as SEQUENCE { OID, [0]
 * EXPLICIT value }. Decoding reads the OID first. When a second element exists, decoding unwraps
 * it from its explicit tag and keeps the inner ASN.1 object uninterpreted.
 */
package com.tordafen.keystore.decorator.asn1;

import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

public class KeyDecoratorAccess implements ASN1Encodable
{
	private ASN1ObjectIdentifier accessType;
	private ASN1Encodable accessValue;

	public KeyDecoratorAccess(ASN1ObjectIdentifier accessType, ASN1Encodable accessValue)
	{
		this.accessType = accessType;
		this.accessValue = accessValue;
	}

	/**
	 * Copies only the references, so both instances share the same OID and value objects.
	 */
	public KeyDecoratorAccess(KeyDecoratorAccess keyDecoratorAccess)
	{
		this.accessType = keyDecoratorAccess.getType();
		this.accessValue = keyDecoratorAccess.getValue();
	}

	public KeyDecoratorAccess(ASN1Sequence seq)
	{
		Enumeration<?> e = seq.getObjects();

		// The first element must already be an ASN1ObjectIdentifier; anything else fails with a
		// ClassCastException.
		accessType = (ASN1ObjectIdentifier) e.nextElement();

		if (e.hasMoreElements())
			accessValue = ((ASN1TaggedObject) e.nextElement()).getExplicitBaseObject();
		else
			accessValue = null;
	}

	/**
	 * The explicit flag tells whether the tag wraps a full SEQUENCE or replaces its tag;
	 * CertificateDecorator passes false.
	 */
	public static KeyDecoratorAccess getInstance(ASN1TaggedObject obj, boolean explicit)
	{
		return getInstance(ASN1Sequence.getInstance(obj, explicit));
	}

	public static KeyDecoratorAccess getInstance(Object obj)
	{
		if (obj == null || obj instanceof KeyDecoratorAccess)
		{
			return (KeyDecoratorAccess) obj;
		}
		else if (obj instanceof ASN1Sequence)
		{
			return new KeyDecoratorAccess((ASN1Sequence) obj);
		}

		throw new IllegalArgumentException("Invalid OtherRecipientInfo: " + obj.getClass().getName());
	}

	public ASN1ObjectIdentifier getType()
	{
		return accessType;
	}

	public ASN1Encodable getValue()
	{
		return accessValue;
	}

	/************************
	*** ASN1Encodable   ***
	************************/

	public ASN1Primitive toASN1Primitive()
	{
		ASN1EncodableVector v = new ASN1EncodableVector();

		v.add(accessType);
		if (accessValue != null)
			v.add(new DERTaggedObject(true, 0, accessValue));

		return new DERSequence(v);
	}
}
