/*
 * Stand-in for the maker's PKCS#11 library com.tordafen.pkcs11 (not available).
 */
package com.tordafen.pkcs11.module.loading;

import com.tordafen.pkcs11.module.LPModule;

import java.util.Collection;

public final class ModuleRepositories {

	public static Collection<LPModule> loadFromRepository(ModulesRepository repository) {
		throw new UnsupportedOperationException();
	}
}
