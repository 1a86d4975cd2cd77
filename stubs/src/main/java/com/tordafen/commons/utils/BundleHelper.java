/*
 * Stand-in for the maker's library com.tordafen.commons (not available): loads the resource bundle named after a class.
 */
package com.tordafen.commons.utils;

import java.util.ResourceBundle;

public final class BundleHelper {

	private BundleHelper() {
	}

	public static ResourceBundle getBundle(Class<?> type) {
		return ResourceBundle.getBundle(type.getName());
	}
}
