package com.tordafen.keystore.util;

import java.math.BigInteger;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class IdFormat extends Format {
	private static final long serialVersionUID = 1L;

	private static final char[] ALPHABET = "0123456789ABCDEF".toCharArray();
	
	/**
	 * Dispatches on the runtime type and ignores position. Null and any other type throw
	 * IllegalArgumentException.
	 */
	public final StringBuffer format(Object id, StringBuffer buffer, FieldPosition position) {
		if (id instanceof char[]) {
			return this.format((char[])id, buffer);
		} else if (id instanceof byte[]) {
			return this.format((byte[])id, buffer);
		} else if (id instanceof BigInteger) {
			return this.format((BigInteger)id, buffer, position);
		} else {
			throw new IllegalArgumentException("Cannot format given Object as an Id");
		}
	}
	
	/**
	 * Puts a space before every sixth character. For example, "ABCDEFGH" gives "{ABCDEF GH}", and
	 * an empty array gives "{}".
	 */
	private StringBuffer format(final char[] id, StringBuffer buffer) {
		buffer.append('{');
		for (int index = 0; index < id.length; index++) {
			if (0 != index) {
				if (0 == index % 6) {
					buffer.append(' ');
				}
			}
			
			buffer.append(id[index]);
		}
		buffer.append('}');
		
		return buffer;
	}
	
	/**
	 * Each byte becomes two uppercase hex digits, with a space before every third byte. For
	 * example, bytes 01 AB FF 10 give "{01ABFF 10}".
	 */
	private StringBuffer format(final byte[] id, StringBuffer buffer) {
		buffer.append('{');
		for (int index = 0; index < id.length; index++) {
			if (0 != index) {
				if (0 == index % 3) {
					buffer.append(' ');
				}
			}
			
			this.toHex(buffer, id[index]);
		}
		buffer.append('}');
		
		return buffer;
	}
	
	private StringBuffer format(final BigInteger id, StringBuffer buffer, FieldPosition position) {
		// toByteArray gives the minimal big-endian two's-complement form, so 255 has a leading
		// zero byte and prints as "{00FF}".
		return this.format(id.toByteArray(), buffer);
	}
	
	private void toHex(final StringBuffer buffer, final byte encoded) {
		// Masking after the shift undoes sign extension. For byte -1, -1 >> 4 is -1, and & 0x0F
		// gives 15, so the output is "FF".
		buffer.append(ALPHABET[(encoded >> 4) & 0x0F])
			.append(ALPHABET[encoded & 0x0F]);
	}
	
	public Object parseObject(String source, ParsePosition pos) {
		return null;
	}
}
