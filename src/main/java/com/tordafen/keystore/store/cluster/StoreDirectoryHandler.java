/*
 * Base for directory-backed stores. It keeps properties in a .properties file inside the store
 * directory and rewrites that file after each change. It detects changes by counting decorator
 * files, and resolves keys through the subclass's getKey.
 */
package com.tordafen.keystore.store.cluster;

import com.tordafen.commons.utils.LPLogger;
import com.tordafen.fileutils.FileUtilities;
import com.tordafen.keystore.file.Handler;
import com.tordafen.keystore.key.LP7Key;
import com.tordafen.keystore.store.LP7Store;

import java.io.File;

abstract class StoreDirectoryHandler extends Handler implements LP7Store {

	private static final LPLogger logger = LPLogger.getLogger(StoreDirectoryHandler.class);

	private int decoratorsCount;
	private com.tordafen.keystore.DecoratorFileFilter filter = new com.tordafen.keystore.DecoratorFileFilter();

	protected StoreDirectoryHandler(File file, String alias, long lastModified) {
		super(file, alias, lastModified);

		loadProperties(new File(getDirectory(), ".properties"));
		if (file.isDirectory()) {
			// This count is the baseline for hasBeenModified; it stays zero when the path is not a
			// directory.
			decoratorsCount = directory.listFiles(filter).length;

		}
	}

	@Override
	public Object getProperty(Object key) {
		return properties.get(key);
	}

	@Override
	public void setProperty(Object key, Object value) {
		properties.put(key, value);
		storeProperties(new File(getDirectory(), ".properties"));
	}

	@Override
	public void removeProperty(Object key) {
		properties.remove(key);
		storeProperties(new File(getDirectory(), ".properties"));
	}

	@Override
	public void removeKey(String alias) {
		LP7Key handler = getKey(alias);
		handler.delete();
	}

	@Override
	public boolean doesKeyExist(String alias) {
		LP7Key handler = getKey(alias);
		return handler.doesExist();
	}

	@Override
	public boolean hasBeenModified() {
		int count = directory.listFiles(filter).length;
		boolean modified = count != decoratorsCount;
		decoratorsCount = count;
		// The non-short-circuit | makes the superclass check always run. Example: a baseline of 3
		// and 4 files now gives true and stores 4, so the next call returns false unless the files
		// change again.
		return modified | super.hasBeenModified();
	}

	protected boolean copyFile(File source, File destination) {

		// Copy failures are logged and reported as false instead of thrown.
		boolean result = false;

		try {
			FileUtilities.copyFileLock(source, destination);
			result = true;
		} catch (final Exception e) {
			logger.warn(e.getMessage(), e);
		}

		return result;
	}

}
