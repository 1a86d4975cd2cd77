/*
 * Models a certificate's display record as an ASN.1 SEQUENCE of a version, name, description,
 * image bytes, border color, certificate path and a private-key flag, optionally followed by an
 * implicitly tagged [0] key access block. getInstance and the sequence constructor decode this
 * layout, and toASN1Primitive encodes the same fields in the same order, so the two sides must
 * change together. Instances built in code are stamped with CURRENT_VERSION, while decoded
 * instances keep whatever version they carried.
 */
package com.tordafen.keystore.decorator.asn1;

import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ASN1UTF8String;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;

public class CertificateDecorator implements ASN1Encodable
{
	public static final int CURRENT_VERSION = 1;

	private ASN1Integer version;
	private ASN1UTF8String name;
	private ASN1UTF8String description;
	private ASN1OctetString image;
	private ASN1Integer borderColor;
	private ASN1Sequence certificatePath;
	private ASN1Boolean containPrivateKey;
	private KeyDecoratorAccess keyAccess;

	public static CertificateDecorator getInstance(Object o)
	{
		// Null passes through as null and an existing instance is returned unchanged; any type
		// other than an ASN1Sequence, including raw encoded bytes, is rejected.
		if (o == null || o instanceof CertificateDecorator)
		{
			return (CertificateDecorator)o;
		}

		if (o instanceof ASN1Sequence)
		{
			return new CertificateDecorator((ASN1Sequence)o);
		}

		throw new IllegalArgumentException("Unknown object in factory");
	}

	public CertificateDecorator(DERUTF8String name, DERUTF8String description, ASN1OctetString image,
								ASN1Integer borderColor, ASN1Sequence certificatePath, ASN1Boolean containPrivateKey)
	{
		this(name, description, image, borderColor, certificatePath, containPrivateKey, null);
	}

	public CertificateDecorator(DERUTF8String name, DERUTF8String description, ASN1OctetString image,
								ASN1Integer borderColor, ASN1Sequence certificatePath, ASN1Boolean containPrivateKey,
								KeyDecoratorAccess keyAccess)
	{
		this.version = new ASN1Integer(CURRENT_VERSION);
		this.name = name;
		this.description = description;
		this.image = image;
		this.borderColor = borderColor;
		this.certificatePath = certificatePath;
		this.containPrivateKey = containPrivateKey;
		this.keyAccess = keyAccess;
	}

	public CertificateDecorator(ASN1Sequence sequence)
	{
		final Enumeration<?> e = sequence.getObjects();

		// The seven leading fields are read strictly by position: a missing one makes the
		// enumeration fail, and a wrong type makes getInstance throw.
		this.version = ASN1Integer.getInstance(e.nextElement());
		this.name = ASN1UTF8String.getInstance(e.nextElement());
		this.description = ASN1UTF8String.getInstance(e.nextElement());
		this.image = ASN1OctetString.getInstance(e.nextElement());
		this.borderColor = ASN1Integer.getInstance(e.nextElement());
		this.certificatePath = ASN1Sequence.getInstance(e.nextElement());
		this.containPrivateKey = ASN1Boolean.getInstance(e.nextElement());
		this.keyAccess = null;
		// Only a trailing element tagged [0] becomes the key access; any other trailing element is
		// skipped and keyAccess stays null.
		if (e.hasMoreElements())
		{
			Object obj = e.nextElement();
			if (obj instanceof ASN1TaggedObject && (((ASN1TaggedObject)obj).getTagNo() == 0))
			{
				// Reads with implicit tagging to match the false flag used when encoding, because
				// there the [0] tag replaces the inner SEQUENCE tag.
				this.keyAccess = KeyDecoratorAccess.getInstance((ASN1TaggedObject)obj, false);
			}
		}
	}

	public ASN1Integer getVersion()
	{
		return version;
	}

	public ASN1UTF8String getName()
	{
		return name;
	}

	public ASN1UTF8String getDescription()
	{
		return description;
	}

	public ASN1OctetString getImage()
	{
		return image;
	}

	public ASN1Integer getBorderColor()
	{
		return borderColor;
	}

	public ASN1Sequence getCertificatePath()
	{
		return certificatePath;
	}

	public ASN1Boolean getContainPrivateKey()
	{
		return containPrivateKey;
	}

	public KeyDecoratorAccess getKeyAccess()
	{
		return keyAccess;
	}

	/************************
	 *** ASN1Encodable   ***
	 ************************/

	public ASN1Primitive toASN1Primitive()
	{
		ASN1EncodableVector v = new ASN1EncodableVector();

		v.add(version);
		v.add(name);
		v.add(description);
		v.add(image);
		v.add(borderColor);
		v.add(certificatePath);
		v.add(containPrivateKey);
		// The seven base fields are always written, but the tagged element appears only when a key
		// access is present, which the decoder treats as optional.
		if (keyAccess != null)
		{
			v.add(new DERTaggedObject(false, 0, keyAccess));
		}

		return new DERSequence(v);
	}
}
