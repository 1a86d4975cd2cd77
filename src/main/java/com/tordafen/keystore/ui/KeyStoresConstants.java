package com.tordafen.keystore.ui;

/**
 * Constants used to select which elements are shown by the KeyStoresView class.
 *
 * @see KeyStoresDialog.
 */
public final class KeyStoresConstants {

	/**
	 * Show only TrustStores.
	 */
	public static final int DISPLAY_TRUSTSTORE_ONLY=1;

	/**
	 * Show only KeyStores.
	 */
	public static final int DISPLAY_KEYSTORE_ONLY=2;

	/**
	 * Show both TrustStores and KeyStores.
	 */
	public static final int DISPLAY_TRUST_AND_KEY_STORES=3;

	/**
	 * Constructor is private so this class is not instantiable.
	 */
	private KeyStoresConstants() {
	}
}
