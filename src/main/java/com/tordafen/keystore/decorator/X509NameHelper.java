/*
 * Flattens an X.500 distinguished name into its bare attribute values, dropping the attribute
 * types, and joins them with a separator that defaults to ", ".
 */
package com.tordafen.keystore.decorator;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;

public final class X509NameHelper
{
	private X509NameHelper()
	{

	}

	public static String getX500AttributeValues(X500Principal distinguishName)
	{
		return getX500AttributeValues(distinguishName, ", ");
	}

	public static String getX500AttributeValues(X500Principal distinguishName, String separator)
	{
		// Re-parses the DER form of the principal, so the RDNs come out in encoded order; a null
		// principal throws NullPointerException here.
		X500Name x509Name = X500Name.getInstance(distinguishName.getEncoded());
		RDN[] values = x509Name.getRDNs();
		StringBuilder subject = new StringBuilder();

		for (int i = 0; i < values.length; i++)
		{
			AttributeTypeAndValue[] value = values[i].getTypesAndValues();

			for (int j = 0; j < value.length; j++)
			{
				subject.append(value[j].getValue());
				// A separator follows every value except the very last one, so values within one
				// multi-valued RDN and values across RDNs are joined alike; for RDNs (a) and (b+c)
				// the result is "a, b, c".
				if (j < value.length - 1 || i < values.length - 1)
					subject.append(separator);
			}
		}
		return subject.toString();
	}
}
