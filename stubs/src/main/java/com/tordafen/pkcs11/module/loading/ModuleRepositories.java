/*
 * Stand-in for the maker's PKCS#11 library com.tordafen.pkcs11 (not available): the modules of a
 * repository.
 */
package com.tordafen.pkcs11.module.loading;

import com.tordafen.pkcs11.module.LPModule;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ModuleRepositories {

	private ModuleRepositories() {
	}

	/**
	 * Makes a module of each entry of the repository.
	 * 
	 * @param repository
	 *            the repository
	 * @return the modules, in the repository's order
	 * @throws IOException
	 *             when the repository can't be read
	 */
	public static Collection<LPModule> loadFromRepository(ModulesRepository repository) throws IOException {
		List<LPModule> modules = new ArrayList<>();
		for (ModuleLoadingOptions options : repository.getModules()) {
			modules.add(LPModule.getInstance(options));
		}
		return modules;
	}
}
