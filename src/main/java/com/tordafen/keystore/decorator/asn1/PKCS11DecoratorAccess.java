/*
 * Encodes access data for a key on a PKCS#11 token as a SEQUENCE that starts with a version and
 * the PKCS#11 library name. These are followed by optional context-tagged fields: [0] key alias,
 * [1] token manufacturer ID, [2] token serial number, [3] token label and [4] a boolean about the
 * digest implementation. Version 1 data stops after the library name, while later versions may
 * carry any subset of the tagged fields. Encoding writes only the non-null optional fields, each
 * under its own tag number.
 */
package com.tordafen.keystore.decorator.asn1;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ASN1UTF8String;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

public class PKCS11DecoratorAccess implements ASN1Encodable
{
	public static final int CURRENT_VERSION = 3;

	private ASN1Integer version;
	private ASN1UTF8String pkcs11Library;
	private ASN1UTF8String keyAlias;
	private ASN1UTF8String tokenManufacturerID;
	private ASN1UTF8String tokenSerialNumber;
	private ASN1UTF8String tokenLabel;
	private ASN1Boolean digestImplementationInternal;

	public static PKCS11DecoratorAccess getInstance(Object o)
	{
		if (o == null || o instanceof PKCS11DecoratorAccess)
		{
			return (PKCS11DecoratorAccess)o;
		}

		if (o instanceof ASN1Sequence)
		{
			return new PKCS11DecoratorAccess((ASN1Sequence)o);
		}

		throw new IllegalArgumentException("Unknown object in factory");
	}

	public PKCS11DecoratorAccess(ASN1UTF8String pkcs11Library, ASN1UTF8String keyAlias, ASN1UTF8String tokenManufacturerID, ASN1UTF8String tokenSerialNumber, ASN1UTF8String tokenLabel, ASN1Boolean digestImplementationInternal)
	{
		this.version = new ASN1Integer(CURRENT_VERSION);
		this.pkcs11Library = pkcs11Library;
		this.keyAlias = keyAlias;
		this.tokenManufacturerID = tokenManufacturerID;
		this.tokenSerialNumber = tokenSerialNumber;
		this.tokenLabel = tokenLabel;
		this.digestImplementationInternal = digestImplementationInternal;
	}

	public PKCS11DecoratorAccess(ASN1Sequence seq)
	{
		int seqStart = 0;

		version = ASN1Integer.getInstance(seq.getObjectAt(seqStart)); ++seqStart;
		pkcs11Library = ASN1UTF8String.getInstance(seq.getObjectAt(seqStart)); ++seqStart;

		// Version 1 carries only the two leading fields, so the tagged fields stay null and any
		// trailing elements are not examined.
		if (version.getValue().intValue() == 1)
			return;

		// Tagged fields are matched by tag number rather than position, so they may come in any
		// order; unknown tags are skipped and a repeated tag keeps the last value. For example,
		// [INTEGER 3, UTF8 "lib", [2] "1234"] sets only tokenSerialNumber, to "1234".
		for (int opt = seqStart; opt < seq.size(); ++opt)
		{
			// Every element after the first two must be tagged; an untagged element fails this
			// cast.
			ASN1TaggedObject tagged = (ASN1TaggedObject)seq.getObjectAt(opt);

			if (tagged.getTagNo() == 0)
				keyAlias = ASN1UTF8String.getInstance(tagged, tagged.isExplicit());
			else if (tagged.getTagNo() == 1)
				tokenManufacturerID = ASN1UTF8String.getInstance(tagged, tagged.isExplicit());
			else if (tagged.getTagNo() == 2)
				tokenSerialNumber = ASN1UTF8String.getInstance(tagged, tagged.isExplicit());
			else if (tagged.getTagNo() == 3)
				tokenLabel = ASN1UTF8String.getInstance(tagged, tagged.isExplicit());
			else if (tagged.getTagNo() == 4)
				digestImplementationInternal = ASN1Boolean.getInstance(tagged, tagged.isExplicit());
		}
	}

	public ASN1Integer getVersion()
	{
		return version;
	}

	public ASN1UTF8String getPkcs11Library()
	{
		return pkcs11Library;
	}

	public ASN1UTF8String getKeyAlias()
	{
		return keyAlias;
	}

	public ASN1UTF8String getTokenManufacturerID()
	{
		return tokenManufacturerID;
	}

	public ASN1UTF8String getTokenSerialNumber()
	{
		return tokenSerialNumber;
	}

	public ASN1UTF8String getTokenLabel()
	{
		return tokenLabel;
	}

	public ASN1Boolean getDigestImplementationInternal()
	{
		return digestImplementationInternal;
	}

	/************************
	 *** ASN1Encodable   ***
	 ************************/

	public ASN1Primitive toASN1Primitive()
	{
		ASN1EncodableVector v = new ASN1EncodableVector();

		v.add(version);
		v.add(pkcs11Library);

		// Uses the two-argument DERTaggedObject constructor, which tags explicitly.
		if (keyAlias != null)
			v.add(new DERTaggedObject(0, keyAlias));

		if (tokenManufacturerID != null)
			v.add(new DERTaggedObject(1, tokenManufacturerID));

		if (tokenSerialNumber != null)
			v.add(new DERTaggedObject(2, tokenSerialNumber));

		if (tokenLabel != null)
			v.add(new DERTaggedObject(3, tokenLabel));

		if (digestImplementationInternal != null)
			v.add(new DERTaggedObject(4, digestImplementationInternal));

		return new DERSequence(v);
	}
}
