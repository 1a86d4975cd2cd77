/*
 * Stand-in for the maker's PKCS#11 library com.tordafen.pkcs11 (not available): a PKCS#11 module,
 * read through the JDK's PKCS#11 wrapper (sun.security.pkcs11.wrapper).
 */
package com.tordafen.pkcs11.module;

import com.tordafen.pkcs11.module.loading.ModuleLoadingOptions;

import java.io.File;
import java.io.IOException;

import sun.security.pkcs11.wrapper.CK_C_INITIALIZE_ARGS;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Constants;
import sun.security.pkcs11.wrapper.PKCS11Exception;

/**
 * One PKCS#11 library. The JDK's wrapper initializes a library once per JVM and shares it with
 * SunPKCS11; it is never finalized, as that would break the SunPKCS11 providers on it.
 */
public class LPModule {

	private final ModuleLoadingOptions options;

	/** The manager that {@link LPModuleManager#getInstance} made for this module. */
	LPModuleManager manager;

	private LPModule(ModuleLoadingOptions options) {
		this.options = options;
	}

	/**
	 * The module of the options' library; the library is loaded on first use.
	 * 
	 * @param options
	 *            the library and name
	 * @return the module
	 */
	public static LPModule getInstance(ModuleLoadingOptions options) {
		return new LPModule(options);
	}

	public File getLibrary() {
		return options.getLibrary();
	}

	public String getName() {
		return options.getName();
	}

	/**
	 * Returns the manager made for this module by {@link LPModuleManager#getInstance}, or a new
	 * one without a PIN provider.
	 * 
	 * @return the manager
	 */
	public synchronized LPModuleManager getManager() {
		return manager != null ? manager : LPModuleManager.getInstance(this, null);
	}

	/**
	 * Loads and initializes the library, or gives the JVM's wrapper already on it.
	 */
	public PKCS11 getPKCS11() throws IOException {
		CK_C_INITIALIZE_ARGS initArgs = new CK_C_INITIALIZE_ARGS();
		initArgs.flags = PKCS11Constants.CKF_OS_LOCKING_OK;
		try {
			return PKCS11.getInstance(getLibrary().getPath(), "C_GetFunctionList", initArgs, false);
		} catch (PKCS11Exception e) {
			throw new IOException("PKCS#11 module " + getName() + " (" + getLibrary() + ") failed to load: " + e.getMessage(), e);
		}
	}
}
