/*
 * Stand-in for the maker's library com.tordafen.fileutils (not available): hex and Base64 codecs.
 */
package com.tordafen.fileutils.codecs;

import java.util.Base64;

import org.bouncycastle.util.encoders.Hex;

/**
 * Binary-to-text codecs.
 */
public enum BinaryCodecs {

	/** Lower-case hexadecimal. */
	HEX {
		@Override
		public String encode(byte[] data) {
			return Hex.toHexString(data);
		}

		@Override
		public byte[] decode(String text) {
			return Hex.decode(text);
		}
	},

	/** Base64. */
	BASE64 {
		@Override
		public String encode(byte[] data) {
			return Base64.getEncoder().encodeToString(data);
		}

		@Override
		public byte[] decode(String text) {
			return Base64.getMimeDecoder().decode(text);
		}
	};

	public abstract String encode(byte[] data);

	public abstract byte[] decode(String text);
}
