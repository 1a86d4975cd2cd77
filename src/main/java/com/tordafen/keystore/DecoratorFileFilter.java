package com.tordafen.keystore;

import java.io.File;
import java.io.FileFilter;

/**
 * File Filter to exclude non Decorator files.
 */
public class DecoratorFileFilter implements FileFilter {

	/**
	 * @see java.io.FileFilter#accept(java.io.File)
	 */
	@Override
	public boolean accept(File file) {
		return file.getName().endsWith(".decorator");
	}

}
