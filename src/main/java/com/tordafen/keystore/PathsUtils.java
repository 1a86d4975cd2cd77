package com.tordafen.keystore;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Converts the paths kept in the stores: relative to the working directory
 * when relative paths are used, unchanged otherwise.
 */
public final class PathsUtils {

	/**
	 * Prevents instantiation.
	 */
	private PathsUtils() {
	}

	/**
	 * Returns the path to store: with relative paths on, a path under the
	 * working directory is made relative to it.
	 * 
	 * @param path
	 *            to store
	 * @param useRelativePaths
	 *            whether relative paths are used
	 * @return the path to store
	 */
	public static String createStorablePath(String path, boolean useRelativePaths) {
		// A null path, or any path with relative paths off, is returned unchanged.
		if (path == null || !useRelativePaths) {
			return path;
		}
		Path workingDirectory = workingDirectory();
		Path absolute = Paths.get(path).toAbsolutePath().normalize();
		// Path.startsWith compares whole name elements. With working directory /work, the path
		// /work/keys/a.p7 is stored as keys/a.p7, while /workshop/a.p7 and any other path outside
		// it is returned exactly as given.
		return absolute.startsWith(workingDirectory) ? workingDirectory.relativize(absolute).toString() : path;
	}

	/**
	 * Returns the path to use: with relative paths on, a relative stored path
	 * is read against the working directory.
	 * 
	 * @param path
	 *            as stored, may be null
	 * @param useRelativePaths
	 *            whether relative paths are used
	 * @return the path to use, or null for null
	 */
	public static String createUsablePath(String path, boolean useRelativePaths) {
		// Absolute stored paths are used unchanged, even with relative paths on.
		if (path == null || !useRelativePaths || new File(path).isAbsolute()) {
			return path;
		}
		// For example, with working directory /work, keys/a.p7 becomes /work/keys/a.p7.
		return workingDirectory().resolve(path).normalize().toString();
	}

	/**
	 * Returns the working directory.
	 * 
	 * @return the normalized working directory
	 */
	private static Path workingDirectory() {
		// user.dir is read on every call, so both conversions follow its current value.
		return Paths.get(System.getProperty("user.dir")).toAbsolutePath().normalize();
	}
}
