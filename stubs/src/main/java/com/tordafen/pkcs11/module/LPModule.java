/*
 * Stand-in for the maker's PKCS#11 library com.tordafen.pkcs11 (not available).
 */
package com.tordafen.pkcs11.module;

import com.tordafen.pkcs11.module.loading.ModuleLoadingOptions;

public class LPModule {

	public static LPModule getInstance(ModuleLoadingOptions options) {
		throw new UnsupportedOperationException();
	}
}
