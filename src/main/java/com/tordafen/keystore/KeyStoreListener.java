package com.tordafen.keystore;

import java.util.EventListener;
import java.util.EventObject;

/**
 * KeyStore listener interface.
 */
public interface KeyStoreListener extends EventListener {
	/**
	 * Event fired when the state of the keystore changed.
	 * 
	 * @param ev
	 *            keystore event
	 */
	public void keyStoreChanged(EventObject ev);

}
