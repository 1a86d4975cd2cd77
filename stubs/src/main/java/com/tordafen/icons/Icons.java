/*
 * Stand-in for the maker's library com.tordafen.icons (not available): the art is missing, so each
 * icon is a blank 16x16 placeholder.
 */
package com.tordafen.icons;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class Icons {

	private static ImageIcon blank() {
		return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
	}

	public ImageIcon getError1616() {
		return blank();
	}

	public ImageIcon getKeystore1616() {
		return blank();
	}

	public ImageIcon getCertificate1616() {
		return blank();
	}

	public ImageIcon getDelete1616() {
		return blank();
	}
}
