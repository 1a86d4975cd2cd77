/*
 * File filter that accepts regular files whose names end with the decorator suffix; one shared
 * stateless instance is exposed for reuse.
 */
package com.tordafen.keystore.store.cluster;

import com.tordafen.keystore.file.HandlerFileSuffix;

import java.io.File;
import java.io.FileFilter;

public class DecoratorFileFilter implements FileFilter {

	public static final FileFilter INSTANCE = new DecoratorFileFilter();

	@Override
	public boolean accept(File file) {
		return file.isFile() && file.getName().endsWith(HandlerFileSuffix.DECORATOR_SUFFIX);
	}

}
