/*
 * File name suffixes for PKCS#12, decorator and properties files, shared as constants; the class
 * cannot be instantiated.
 */
package com.tordafen.keystore.file;

public final class HandlerFileSuffix {
	
	
	public static final String PKCS12_SUFFIX = ".p12";
	public static final String DECORATOR_SUFFIX = ".decorator";
	public static final String PROPERTIES_SUFFIX = ".properties";
	
	
	
	private HandlerFileSuffix() {
	}
}
