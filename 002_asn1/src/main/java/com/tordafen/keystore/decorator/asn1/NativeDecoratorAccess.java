package com.tordafen.keystore.decorator.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1UTF8String;
import org.bouncycastle.asn1.DERSequence;

public class NativeDecoratorAccess implements ASN1Encodable {
	public static final int CURRENT_VERSION = 1;

	private ASN1Integer version;
	private ASN1UTF8String keyAlias;
	private ASN1UTF8String cardType;
	private ASN1UTF8String cardIdentity;
	private ASN1UTF8String keyRef;

	public static NativeDecoratorAccess getInstance(Object obj) {
		if ((obj == null) || (obj instanceof NativeDecoratorAccess)) {
			return (NativeDecoratorAccess) obj;
		}
		if (obj instanceof ASN1Sequence) {
			return new NativeDecoratorAccess((ASN1Sequence)obj);
		}
		throw new IllegalArgumentException("Unknown object in factory");
	}

	public NativeDecoratorAccess(ASN1UTF8String keyAlias, ASN1UTF8String cardType, ASN1UTF8String cardIdentity, ASN1UTF8String keyRef) {
		this.version = new ASN1Integer(CURRENT_VERSION);
		this.keyAlias = keyAlias;
		this.cardType = cardType;
		this.cardIdentity = cardIdentity;
		this.keyRef = keyRef;
	}

	public NativeDecoratorAccess(ASN1Sequence seq) {
		int objectIndex = 0; 

		this.version = ASN1Integer.getInstance(seq.getObjectAt(objectIndex));
		++objectIndex;
		this.keyAlias = ASN1UTF8String.getInstance(seq.getObjectAt(objectIndex));
		++objectIndex;
		this.cardType = ASN1UTF8String.getInstance(seq.getObjectAt(objectIndex));
		++objectIndex;
		this.cardIdentity = ASN1UTF8String.getInstance(seq.getObjectAt(objectIndex));
		++objectIndex;
		this.keyRef = ASN1UTF8String.getInstance(seq.getObjectAt(objectIndex));
		++objectIndex;
	}

	public ASN1Integer getVersion() {
		return this.version;
	}

	public ASN1UTF8String getKeyAlias() {
		return this.keyAlias;
	}

	public ASN1UTF8String getCardType() {
		return this.cardType;
	}

	public ASN1UTF8String getCardIdentity() {
		return this.cardIdentity;
	}

	public ASN1UTF8String getKeyRef() {
		return this.keyRef;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(this.version);
		v.add(this.keyAlias);
		v.add(this.cardType);
		v.add(this.cardIdentity);
		v.add(this.keyRef);
		return new DERSequence(v);
	}
}
