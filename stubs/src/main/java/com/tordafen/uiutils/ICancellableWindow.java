/*
 * Stand-in for the maker's library com.tordafen.uiutils (not available): a window that can be cancelled.
 */
package com.tordafen.uiutils;

import javax.swing.JRootPane;

public interface ICancellableWindow {

	JRootPane getRootPane();

	void cancelPressed();
}
