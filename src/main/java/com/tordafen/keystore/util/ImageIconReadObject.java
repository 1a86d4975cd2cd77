package com.tordafen.keystore.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * Reads the serialized icon of a decorator.
 */
public class ImageIconReadObject extends ObjectInputStream {

	/**
	 * Creates the stream over the serialized icon.
	 * 
	 * @param in
	 *            the serialized icon
	 * @throws IOException
	 *             if the stream header cannot be read
	 */
	public ImageIconReadObject(InputStream in) throws IOException {
		// The superclass constructor reads the stream header at once, so a short or foreign stream
		// fails here.
		super(in);
	}
}
