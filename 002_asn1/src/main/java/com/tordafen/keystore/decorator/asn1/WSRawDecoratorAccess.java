package com.tordafen.keystore.decorator.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1UTF8String;
import org.bouncycastle.asn1.DERSequence;

public class WSRawDecoratorAccess implements ASN1Encodable {
	public static final int CURRENT_VERSION = 1;

	private ASN1Integer version;
	private ASN1UTF8String keyAlias;
	private ASN1UTF8String asn1RawProviderEndpointAddress;
	private ASN1UTF8String base64Pkcs12;

	public static WSRawDecoratorAccess getInstance(Object obj) {
		if ((obj == null) || (obj instanceof WSRawDecoratorAccess)) {
			return (WSRawDecoratorAccess) obj;
		}
		if (obj instanceof ASN1Sequence) {
			return new WSRawDecoratorAccess((ASN1Sequence)obj);
		}
		throw new IllegalArgumentException("Unknown object in factory");
	}

	public WSRawDecoratorAccess(ASN1UTF8String keyAlias, ASN1UTF8String asn1RawProviderEndpointAddress) {
		this(keyAlias,asn1RawProviderEndpointAddress,null);
	}

	public WSRawDecoratorAccess(ASN1UTF8String keyAlias, ASN1UTF8String asn1RawProviderEndpointAddress, ASN1UTF8String base64Pkcs12) {
		this.version = new ASN1Integer(CURRENT_VERSION);
		this.keyAlias = keyAlias;
		this.asn1RawProviderEndpointAddress = asn1RawProviderEndpointAddress;
		this.base64Pkcs12 = base64Pkcs12;
	}

	public WSRawDecoratorAccess(ASN1Sequence seq) {
		int objectIndex = 0; 

		this.version = ASN1Integer.getInstance(seq.getObjectAt(objectIndex));
		++objectIndex;
		this.keyAlias = ASN1UTF8String.getInstance(seq.getObjectAt(objectIndex));
		++objectIndex;
		this.asn1RawProviderEndpointAddress = ASN1UTF8String.getInstance(seq.getObjectAt(objectIndex));
		++objectIndex;
		if (objectIndex != seq.size()) {
			this.base64Pkcs12 = ASN1UTF8String.getInstance(seq.getObjectAt(objectIndex));
			++objectIndex;
		}
	}

	public ASN1Integer getVersion() {
		return this.version;
	}

	public ASN1UTF8String getKeyAlias() {
		return this.keyAlias;
	}

	public ASN1UTF8String getRawProviderEndpointAddress() {
		return this.asn1RawProviderEndpointAddress;
	}

	public ASN1UTF8String getBase64Pkcs12() {
		return this.base64Pkcs12;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(this.version);
		v.add(this.keyAlias);
		v.add(this.asn1RawProviderEndpointAddress);
		if (this.base64Pkcs12 != null) {
			v.add(this.base64Pkcs12);
		}
		return new DERSequence(v);
	}
}
