/*
 * Stand-in for the maker's library com.tordafen.uiutils (not available): closing a window cancels it.
 */
package com.tordafen.uiutils.listeners;

import com.tordafen.uiutils.ICancellableWindow;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class CancelWindowListener extends WindowAdapter {

	private final ICancellableWindow window;

	public CancelWindowListener(ICancellableWindow window) {
		this.window = window;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		window.cancelPressed();
	}
}
