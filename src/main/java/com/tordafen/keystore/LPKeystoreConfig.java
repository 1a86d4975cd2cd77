package com.tordafen.keystore;

import com.tordafen.commons.utils.LPLogger;

import java.awt.AWTError;
import java.awt.Toolkit;

/**
 * Set of static configurations to be set once and used everywhere. The system
 * detects immediately if some graphic options will throw exceptions.
 */

public final class LPKeystoreConfig {
	/**
	 * Flag to use relative paths on store.
	 */
	private static boolean useRelativePaths = false;

	/**
	 * If the system toolkit is available then graphics are supported, otherwise
	 * they are not.
	 */
	private static boolean toolkitAvailable;

	/**
	 * The log interface.
	 */
	private static final LPLogger logger = LPLogger.getLogger(LPKeystoreConfig.class);

	static {
		// This runs once when the class loads, so the toolkit result is fixed from then on.
		// AWTError is caught as well as Exception because an unloadable toolkit can fail with an
		// error. Either way the flag ends false and class loading still succeeds.
		try {
			Toolkit.getDefaultToolkit();
			toolkitAvailable = true;
			logger.info("AWT Toolkit is available on this platform.");
		} catch (Exception | AWTError e) {
			logger.warn(e.getMessage(), e);
			toolkitAvailable = false;
			logger.warn("AWT Toolkit is not available on this platform.");
		}

	}

	/**
	 * Returns whether the platform's toolkit is available.
	 * 
	 * @return the toolkitAvailable
	 */
	public static boolean isToolkitAvailable() {
		return toolkitAvailable;
	}

	/**
	 * Returns whether the keystore properties are stored using relative paths, if
	 * possible, or whether the keystore properties are stored using absolute
	 * paths.
	 * 
	 * @return true if relative paths are used when possible
	 */
	public static boolean isUseRelativePaths() {
		// Defaults to false.
		return useRelativePaths;
	}

	/**
	 * Sets whether the keystore properties are stored using relative paths, if
	 * possible, or whether the keystore properties are stored using absolute
	 * paths.
	 * 
	 * @param useRelativePaths
	 *            to set
	 */
	public static void setUseRelativePaths(boolean useRelativePaths) {
		// The setting applies to every store from this point on. The field is a plain static with
		// no synchronization.
		LPKeystoreConfig.useRelativePaths = useRelativePaths;
	}

	/**
	 * Prevents instantiation.
	 */
	private LPKeystoreConfig() {
	}

}
