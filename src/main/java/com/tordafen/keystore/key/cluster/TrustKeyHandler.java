/*
 * Key handler for a trusted certificate entry, named by a directory and an alias, whose stored
 * data is the file named alias plus the decorator suffix.
 */
package com.tordafen.keystore.key.cluster;

import com.tordafen.fileutils.FileUtilities;
import com.tordafen.keystore.file.HandlerFileSuffix;
import com.tordafen.keystore.key.LP7TrustKey;

import java.io.File;

public class TrustKeyHandler extends KeyHandler implements LP7TrustKey {

	public static TrustKeyHandler createHandler(String path) {
		File file = new File(path);
		final String name = file.getName();
		final int index = name.lastIndexOf(HandlerFileSuffix.DECORATOR_SUFFIX);
		// The alias is the file name cut at the last occurrence of the decorator suffix; a name
		// without the suffix is used whole.
		final String alias = -1 == index ? name : name.substring(0, index);
		return new TrustKeyHandler(file.getParentFile(), alias);
	}

	public static TrustKeyHandler createHandler(File directory, String alias) {
		return new TrustKeyHandler(directory, alias);
	}

	private TrustKeyHandler(File directory, String alias) {
		super(directory, alias);
	}

	@Override
	public void delete() {
		FileUtilities.delete(new File(getDirectory(), getAlias() + HandlerFileSuffix.DECORATOR_SUFFIX));
	}

}
