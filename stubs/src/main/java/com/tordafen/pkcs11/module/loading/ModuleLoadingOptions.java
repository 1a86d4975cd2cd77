/*
 * Stand-in for the maker's PKCS#11 library com.tordafen.pkcs11 (not available): how to load a
 * module, that is one PKCS#11 library file with a name.
 */
package com.tordafen.pkcs11.module.loading;

import java.io.File;

/**
 * The library file of a PKCS#11 module and the module's name.
 */
public final class ModuleLoadingOptions {

	private final File library;
	private final String name;

	private ModuleLoadingOptions(File library, String name) {
		this.library = library;
		this.name = name;
	}

	/**
	 * Options for the PKCS#11 library in the file.
	 * 
	 * @param library
	 *            the library file (a .so or .dll)
	 * @param name
	 *            the module's name, shown to the user
	 * @return the options
	 */
	public static ModuleLoadingOptions getInstanceFromFile(File library, String name) {
		return new ModuleLoadingOptions(library.getAbsoluteFile(), name);
	}

	public File getLibrary() {
		return library;
	}

	public String getName() {
		return name;
	}
}
