/*
 * Wraps an ASN.1 record holding a version number, a key alias, a raw provider endpoint address and
 * an optional Base64 PKCS#12 text, and converts it to and from a DER SEQUENCE. The sequence
 * constructor reads the fields in the same order that toASN1Primitive writes them, so an encoded
 * instance parses back to the same field values.
 */
package com.tordafen.keystore.decorator.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1UTF8String;
import org.bouncycastle.asn1.DERSequence;

public class WSRawDecoratorAccess implements ASN1Encodable {
	
	/**
	 * Written by the field constructors; the sequence constructor keeps whatever version it reads
	 * and does not compare it with this value.
	 */
	public static final int CURRENT_VERSION = 1;
	
	private ASN1Integer version;
	private ASN1UTF8String keyAlias;
	private ASN1UTF8String asn1RawProviderEndpointAddress;
	private ASN1UTF8String base64Pkcs12;
	
	
	
	public static WSRawDecoratorAccess getInstance(Object o) {
		
		// Null yields null and an existing instance is returned unchanged; anything else that is
		// not an ASN1Sequence, such as raw bytes, is rejected.
		if (o == null || o instanceof WSRawDecoratorAccess) {
			
			return (WSRawDecoratorAccess)o;
		
		} else if (o instanceof ASN1Sequence) {
			
			return new WSRawDecoratorAccess((ASN1Sequence)o);
		
		} else {
			
			throw new IllegalArgumentException("Unknown object in factory");
			
		}
		
	}

	public WSRawDecoratorAccess(final ASN1UTF8String keyAlias, final ASN1UTF8String asn1RawProviderEndpointAddress) {
		this(keyAlias, asn1RawProviderEndpointAddress, null);
	}

	public WSRawDecoratorAccess(final ASN1UTF8String keyAlias, final ASN1UTF8String asn1RawProviderEndpointAddress, final ASN1UTF8String base64Pkcs12) {
		
		version = new ASN1Integer(CURRENT_VERSION);
		this.keyAlias = keyAlias;
		this.asn1RawProviderEndpointAddress = asn1RawProviderEndpointAddress;
		
		this.base64Pkcs12 = base64Pkcs12;
		
	}

	public WSRawDecoratorAccess(final ASN1Sequence seq) {
		
		int seqStart = 0;
		
		// The sequence must hold at least three elements (version, alias, address); with fewer,
		// getObjectAt fails before the object is complete.
		version = ASN1Integer.getInstance(seq.getObjectAt(seqStart++));
		keyAlias = ASN1UTF8String.getInstance(seq.getObjectAt(seqStart++));
		
		asn1RawProviderEndpointAddress = ASN1UTF8String.getInstance(seq.getObjectAt(seqStart++));
		// A fourth element is read only when the sequence has more than three: size 3 leaves
		// base64Pkcs12 null, size 4 fills it, and any element after the fourth is ignored.
		if (seqStart != seq.size())
			base64Pkcs12 = ASN1UTF8String.getInstance(seq.getObjectAt(seqStart++));
		
	}

	public ASN1Integer getVersion() {
		return this.version;
	}

	public ASN1UTF8String getKeyAlias() {
		return keyAlias;
	}
	
	public ASN1UTF8String getRawProviderEndpointAddress() {
		return asn1RawProviderEndpointAddress;
	}

	public ASN1UTF8String getBase64Pkcs12() {
		return base64Pkcs12;
	}

	/* (non-Javadoc)
	 * @see org.bouncycastle.asn1.ASN1Encodable#toASN1Primitive()
	 */
	@Override
	public ASN1Primitive toASN1Primitive() {
		
		ASN1EncodableVector v = new ASN1EncodableVector();
		
		v.add(this.version);
		v.add(this.keyAlias);
		
		v.add(this.asn1RawProviderEndpointAddress);
		// A null PKCS#12 is left out, giving a three-element sequence that the sequence
		// constructor reads back with base64Pkcs12 still null.
		if (base64Pkcs12 != null)
			v.add(base64Pkcs12);
		
		return new DERSequence(v);
		
	}

}
