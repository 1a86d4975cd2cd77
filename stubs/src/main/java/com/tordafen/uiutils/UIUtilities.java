/*
 * Stand-in for the maker's library com.tordafen.uiutils (not available): Swing helpers.
 */
package com.tordafen.uiutils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public final class UIUtilities {

	private static final String CANCEL_ACTION = "cancel";

	private UIUtilities() {
	}

	/**
	 * Binds the Escape key on the window's root pane to its cancelPressed().
	 */
	public static void makeCancellableByEscape(final ICancellableWindow window) {
		JRootPane rootPane = window.getRootPane();
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), CANCEL_ACTION);
		rootPane.getActionMap().put(CANCEL_ACTION, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				window.cancelPressed();
			}
		});
	}
}
