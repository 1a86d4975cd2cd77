package com.tordafen.certstore;

/**
 * An enumeration class used to group certificates by trust level.
 */
public enum TrustStoreType {

	/**
	 * Unknown certificate
	 */
	UNKNOWN,

	/**
	 * Trusted end entity
	 */
	TRUSTED_ENTITY,

	/**
	 * Intermediate certificate
	 */
	INTERMEDIATE,

	/**
	 * Trust anchor
	 */
	TRUST_ANCHOR
	
}
