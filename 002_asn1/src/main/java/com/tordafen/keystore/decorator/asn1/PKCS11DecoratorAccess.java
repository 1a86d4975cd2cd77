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

public class PKCS11DecoratorAccess implements ASN1Encodable {
	public static final int CURRENT_VERSION = 3;

	private ASN1Integer version;
	private ASN1UTF8String	pkcs11Library;
	private ASN1UTF8String keyAlias;
	private ASN1UTF8String tokenManufacturerID;
	private ASN1UTF8String tokenSerialNumber;
	private ASN1UTF8String tokenLabel;
	private ASN1Boolean digestImplementationInternal;
	
	public static PKCS11DecoratorAccess getInstance(Object obj) {
		if ((obj == null) || (obj instanceof PKCS11DecoratorAccess)) {
			return (PKCS11DecoratorAccess) obj;
		}
		if (obj instanceof ASN1Sequence) {
			return new PKCS11DecoratorAccess((ASN1Sequence)obj);
		}
		throw new IllegalArgumentException("Unknown object in factory");
	}

	public PKCS11DecoratorAccess(ASN1UTF8String pkcs11Library, ASN1UTF8String keyAlias, ASN1UTF8String tokenManufacturerID, ASN1UTF8String tokenSerialNumber, ASN1UTF8String tokenLabel, ASN1Boolean digestImplementationInternal) {
		this.version = new ASN1Integer(CURRENT_VERSION);
		this.pkcs11Library = pkcs11Library;
		this.keyAlias = keyAlias;
		this.tokenManufacturerID = tokenManufacturerID;
		this.tokenSerialNumber = tokenSerialNumber;
		this.tokenLabel = tokenLabel;
		this.digestImplementationInternal = digestImplementationInternal;
	}
	
	public PKCS11DecoratorAccess(ASN1Sequence seq) {
		int objectIndex = 0; 

		this.version = ASN1Integer.getInstance(seq.getObjectAt(objectIndex));
		++objectIndex;
		this.pkcs11Library = ASN1UTF8String.getInstance(seq.getObjectAt(objectIndex));
		++objectIndex;

		// Version 1 has only the pkcs11Library...
		if (this.version.getValue().intValue() == 1) {
			return;
		}

		for (int i = objectIndex; i < seq.size(); ++i) {
			ASN1TaggedObject taggedObj = (ASN1TaggedObject)seq.getObjectAt(i);
			if (taggedObj.getTagNo() == 0) {
				this.keyAlias = ASN1UTF8String.getInstance(taggedObj, taggedObj.isExplicit());
			} else if (taggedObj.getTagNo() == 1) {
				this.tokenManufacturerID = ASN1UTF8String.getInstance(taggedObj, taggedObj.isExplicit());
			} else if (taggedObj.getTagNo() == 2) {
				this.tokenSerialNumber = ASN1UTF8String.getInstance(taggedObj, taggedObj.isExplicit());
			} else if (taggedObj.getTagNo() == 3) {
				this.tokenLabel = ASN1UTF8String.getInstance(taggedObj, taggedObj.isExplicit());
			} else if (taggedObj.getTagNo() == 4) {
				this.digestImplementationInternal = ASN1Boolean.getInstance(taggedObj, taggedObj.isExplicit());
			}
		}
	}

	public ASN1Integer getVersion() {
		return this.version;
	}

	public ASN1UTF8String getPkcs11Library() {
		return this.pkcs11Library;
	}

	public ASN1UTF8String getKeyAlias() {
		return this.keyAlias;
	}

	public ASN1UTF8String getTokenManufacturerID() {
		return this.tokenManufacturerID;
	}

	public ASN1UTF8String getTokenSerialNumber() {
		return this.tokenSerialNumber;
	}

	public ASN1UTF8String getTokenLabel() {
		return this.tokenLabel;
	}

	public ASN1Boolean getDigestImplementationInternal() {
		return this.digestImplementationInternal;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(this.version);
		v.add(this.pkcs11Library);
		if (this.keyAlias != null) {
			v.add(new DERTaggedObject(0, this.keyAlias));
		}
		if (this.tokenManufacturerID != null) {
			v.add(new DERTaggedObject(1, this.tokenManufacturerID));
		}
		if (this.tokenSerialNumber != null) {
			v.add(new DERTaggedObject(2, this.tokenSerialNumber));
		}
		if (this.tokenLabel != null) {
			v.add(new DERTaggedObject(3, this.tokenLabel));
		}
		v.add(new DERTaggedObject(4, this.digestImplementationInternal));
		return new DERSequence(v);
	}
}
