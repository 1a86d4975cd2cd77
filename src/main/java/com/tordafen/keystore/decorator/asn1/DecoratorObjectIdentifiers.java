/*
 * Holds object identifiers as dotted strings, each built by appending an arc to its parent; for
 * example, TORDAFEN_KEY_ACCESS_WSRAW is 1.3.6.1.4.1.22542.3.1.5.
 */
package com.tordafen.keystore.decorator.asn1;

public final class DecoratorObjectIdentifiers
{
	private DecoratorObjectIdentifiers()
	{

	}

	public static final String TORDAFEN						= "1.3.6.1.4.1.22542";
	public static final String TORDAFEN_DECORATOR				= TORDAFEN + ".3";

	/**
	 * Each key access type takes its own final arc under this one, .1 through .6, so these values
	 * must stay distinct.
	 */
	public static final String TORDAFEN_KEY_ACCESS			= TORDAFEN_DECORATOR + ".1";
	public static final String TORDAFEN_KEY_ACCESS_PKCS11		= TORDAFEN_KEY_ACCESS + ".1";
	public static final String TORDAFEN_KEY_ACCESS_PKCS12_STATIC = TORDAFEN_KEY_ACCESS + ".2";
	public static final String TORDAFEN_KEY_ACCESS_PKCS12_DYNAMIC = TORDAFEN_KEY_ACCESS + ".3";
	public static final String TORDAFEN_KEY_ACCESS_MICROSOFT_BROWSER = TORDAFEN_KEY_ACCESS + ".4";
	public static final String TORDAFEN_KEY_ACCESS_WSRAW		= TORDAFEN_KEY_ACCESS + ".5";
	public static final String TORDAFEN_KEY_ACCESS_NATIVE		= TORDAFEN_KEY_ACCESS + ".6";
}
