/*
 * Stand-in for the maker's PKCS#11 library com.tordafen.pkcs11 (not available).
 */
package com.tordafen.pkcs11.module.loading;

import java.io.File;

public class ModuleLoadingOptions {

	public static ModuleLoadingOptions getInstanceFromFile(File library, String name) {
		throw new UnsupportedOperationException();
	}
}
