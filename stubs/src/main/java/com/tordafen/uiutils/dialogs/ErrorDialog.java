/*
 * Stand-in for the maker's library com.tordafen.uiutils (not available): the error dialog.
 */
package com.tordafen.uiutils.dialogs;

import java.awt.Window;

import javax.swing.JOptionPane;

public final class ErrorDialog {

	private ErrorDialog() {
	}

	/**
	 * Shows a modal error message with the exception's message.
	 */
	public static void showErrorWindow(Window parent, String title, String message, Exception exception) {
		JOptionPane.showMessageDialog(parent, message + "\n" + exception.getMessage(), title, JOptionPane.ERROR_MESSAGE);
	}
}
