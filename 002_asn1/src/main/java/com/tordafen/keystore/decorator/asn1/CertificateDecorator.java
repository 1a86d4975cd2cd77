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

public class CertificateDecorator implements ASN1Encodable {
	public static final int CURRENT_VERSION = 1;

	private ASN1Integer version;
	private ASN1UTF8String name;
	private ASN1UTF8String description;
	private ASN1OctetString image;
	private ASN1Integer borderColor;
	private ASN1Sequence certificatePath;
	private ASN1Boolean containPrivateKey;
	private KeyDecoratorAccess keyAccess;
	
	public static CertificateDecorator getInstance(Object obj) {
		if ((obj == null) || (obj instanceof CertificateDecorator)) {
			return (CertificateDecorator) obj;
		}
		if (obj instanceof ASN1Sequence) {
			return new CertificateDecorator((ASN1Sequence)obj);
		}
		throw new IllegalArgumentException("Unknown object in factory");
	}

	public CertificateDecorator(DERUTF8String name, DERUTF8String description, ASN1OctetString image, ASN1Integer borderColor, ASN1Sequence certificatePath, ASN1Boolean containPrivateKey) {
		this(name, description, image, borderColor, certificatePath, containPrivateKey, null);
	}

	public CertificateDecorator(DERUTF8String name, DERUTF8String description, ASN1OctetString image, ASN1Integer borderColor, ASN1Sequence certificatePath, ASN1Boolean containPrivateKey, KeyDecoratorAccess keyAccess) {
		this.version = new ASN1Integer(CURRENT_VERSION);
		this.name = name;
		this.description = description;
		this.image = image;
		this.borderColor = borderColor;
		this.certificatePath = certificatePath;
		this.containPrivateKey = containPrivateKey;
		this.keyAccess = keyAccess;
	}
	
	@SuppressWarnings("rawtypes")
	public CertificateDecorator(ASN1Sequence sequence) {
		Enumeration e = sequence.getObjects();

		this.version = ASN1Integer.getInstance(e.nextElement());
		this.name = ASN1UTF8String.getInstance(e.nextElement());
		this.description = ASN1UTF8String.getInstance(e.nextElement());
		this.image = ASN1OctetString.getInstance(e.nextElement());
		this.borderColor = ASN1Integer.getInstance(e.nextElement());
		this.certificatePath = ASN1Sequence.getInstance(e.nextElement());
		this.containPrivateKey = ASN1Boolean.getInstance(e.nextElement());
		this.keyAccess = null;
		if (e.hasMoreElements()) {
			Object obj = e.nextElement();
			if (obj instanceof ASN1TaggedObject) {
				ASN1TaggedObject taggedObj = (ASN1TaggedObject)obj;
				if (taggedObj.getTagNo() == 0) {
					keyAccess = KeyDecoratorAccess.getInstance(taggedObj,false);
				}
			}
		}
	}

	public ASN1Integer getVersion() {
		return this.version;
	}

	public ASN1UTF8String getName() {
		return this.name;
	}

	public ASN1UTF8String getDescription() {
		return this.description;
	}

	public ASN1OctetString getImage() {
		return this.image;
	}

	public ASN1Integer getBorderColor() {
		return this.borderColor;
	}

	public ASN1Sequence getCertificatePath() {
		return this.certificatePath;
	}

	public ASN1Boolean getContainPrivateKey() {
		return this.containPrivateKey;
	}

	public KeyDecoratorAccess getKeyAccess() {
		return this.keyAccess;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(this.version);
		v.add(this.name);
		v.add(this.description);
		v.add(this.image);
		v.add(this.borderColor);
		v.add(this.certificatePath);
		v.add(this.containPrivateKey);
		if (this.keyAccess != null) {
			v.add(new DERTaggedObject(false, 0, this.keyAccess));
		}
		return new DERSequence(v);
	}
}
