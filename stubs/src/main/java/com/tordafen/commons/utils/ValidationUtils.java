/*
 * Stand-in for the maker's library com.tordafen.commons (not available): null and empty checks.
 */
package com.tordafen.commons.utils;

public final class ValidationUtils {

	private ValidationUtils() {
	}

	public static boolean isArrayNotNullAndNotEmpty(Object[] array) {
		return !isArrayNullOrEmpty(array);
	}

	public static boolean isArrayNullOrEmpty(Object[] array) {
		return array == null || array.length == 0;
	}

	public static boolean isStringNotNullAndNotEmpty(String value) {
		return value != null && !value.isEmpty();
	}
}
