/*
 * Stand-in for the maker's PKCS#11 library com.tordafen.pkcs11 (not available): where the known
 * PKCS#11 modules are listed.
 */
package com.tordafen.pkcs11.module.loading;

import java.io.IOException;
import java.util.Collection;

/**
 * A list of the PKCS#11 modules installed on the machine.
 */
public interface ModulesRepository {

	/**
	 * Reads the modules of the repository.
	 * 
	 * @return the loading options of each module
	 * @throws IOException
	 *             when the repository can't be read
	 */
	Collection<ModuleLoadingOptions> getModules() throws IOException;
}
