package com.tordafen.keystore.decorator.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1UTF8String;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;

public class MicrosoftDecoratorAccess implements ASN1Encodable {
	public static final int CURRENT_VERSION = 1;

	private ASN1Integer version;
	private ASN1UTF8String keyAlias;

	public static MicrosoftDecoratorAccess getInstance(Object obj) {
		if ((obj == null) || (obj instanceof MicrosoftDecoratorAccess)) {
			return (MicrosoftDecoratorAccess) obj;
		}
		if (obj instanceof ASN1Sequence) {
			return new MicrosoftDecoratorAccess((ASN1Sequence)obj);
		}
		throw new IllegalArgumentException("Unknown object in factory");
	}

	public MicrosoftDecoratorAccess(DERUTF8String keyAlias) {
		this.version = new ASN1Integer(CURRENT_VERSION);
		this.keyAlias = keyAlias;
	}

	public MicrosoftDecoratorAccess(ASN1Sequence seq) {
		int objectIndex = 0; 

		this.version = ASN1Integer.getInstance(seq.getObjectAt(objectIndex));
		++objectIndex;
		this.keyAlias = ASN1UTF8String.getInstance(seq.getObjectAt(objectIndex));
		++objectIndex;
	}

	public ASN1Integer getVersion() {
		return this.version;
	}

	public ASN1UTF8String getKeyAlias() {
		return this.keyAlias;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(this.version);
		v.add(this.keyAlias);

		return new DERSequence(v);
	}
}
