/*
 * Stand-in for the maker's library com.tordafen.fileutils (not available): properties files.
 */
package com.tordafen.fileutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public final class PropertiesUtils {

	private PropertiesUtils() {
	}

	public static Properties load(File file) throws IOException {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		}
		return properties;
	}

	public static void save(Properties properties, String header, File file) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, header);
		}
	}
}
