/*
 * Stand-in for the maker's library com.tordafen.fileutils (not available): whole-file reads, writes, copies and deletes.
 */
package com.tordafen.fileutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.nio.file.Files;

public final class FileUtilities {

	private FileUtilities() {
	}

	public static byte[] readCompleteFile(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	public static void writeCompleteFile(File file, byte[] content) throws IOException {
		Files.write(file.toPath(), content);
	}

	/**
	 * Deletes the file; returns whether it is gone.
	 */
	public static boolean delete(File file) {
		return file.delete() || !file.exists();
	}

	/**
	 * Copies the source over the destination while holding a lock on the destination.
	 */
	public static void copyFileLock(File source, File destination) throws IOException {
		byte[] content = readCompleteFile(source);
		try (FileOutputStream out = new FileOutputStream(destination); FileLock lock = out.getChannel().lock()) {
			out.write(content);
		}
	}
}
