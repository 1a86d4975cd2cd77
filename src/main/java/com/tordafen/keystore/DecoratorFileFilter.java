package com.tordafen.keystore;

import com.tordafen.keystore.file.HandlerFileSuffix;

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
		// Only the name suffix is checked, case-sensitively, and a directory with that suffix also
		// passes.
		return file.getName().endsWith(HandlerFileSuffix.DECORATOR_SUFFIX);
	}

}
