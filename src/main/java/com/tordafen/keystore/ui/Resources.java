/*
 * Static access to the error, keystore, certificate and delete icons of one shared Icons instance;
 * the private constructor blocks instances.
 */
package com.tordafen.keystore.ui;

import com.tordafen.icons.Icons;

import javax.swing.Icon;

public final class Resources {
	private Resources() { }
	
	private static final Icons icons = new Icons();
	
	public static Icon getError() {
		return (Icon) icons.getError1616();
	}
	
	public static Icon getKeystore() {
		return (Icon) icons.getKeystore1616();
	}

	public static Icon getCertificate() {
		return (Icon) icons.getCertificate1616();
	}

	public static Icon getRemove() {
		return (Icon) icons.getDelete1616();
	}
}
