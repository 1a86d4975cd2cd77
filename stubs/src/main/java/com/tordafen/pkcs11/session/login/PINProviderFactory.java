/*
 * Stand-in for the maker's PKCS#11 library com.tordafen.pkcs11 (not available): the PIN providers,
 * a modal Swing dialog with a password field.
 */
package com.tordafen.pkcs11.session.login;

import com.tordafen.pkcs11.token.LPToken;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.X509Certificate;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

public class PINProviderFactory {

	/**
	 * Makes a PIN provider.
	 * 
	 * @param type
	 *            the kind of provider
	 * @return the provider
	 */
	public PINProvider create(PINProviderType type) {
		if (type != PINProviderType.DIALOG_PASSWORD_FIELD) {
			throw new IllegalArgumentException("Unknown PIN provider type " + type);
		}
		return PINProviderFactory::askInDialog;
	}

	/**
	 * Asks for the PIN in a modal dialog with a password field, on the event dispatch thread.
	 * 
	 * @return the PIN, or null when the dialog is cancelled or closed
	 */
	private static char[] askInDialog(LPToken token, X509Certificate[] loginItem) {
		String message = "PIN of token " + token.getTokenInfo().getLabel()
				+ (loginItem == null || loginItem.length == 0 ? "" : " for " + loginItem[0].getSubjectX500Principal().getName());
		JPasswordField field = new JPasswordField(20);
		JOptionPane pane = new JOptionPane(new Object[] { message, field }, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION) {
			private static final long serialVersionUID = 1L;

			@Override
			public void selectInitialValue() {
				field.requestFocusInWindow();
			}
		};
		Runnable ask = () -> {
			JDialog dialog = pane.createDialog(null, "PIN");
			dialog.setVisible(true);
			dialog.dispose();
		};
		try {
			if (EventQueue.isDispatchThread()) {
				ask.run();
			} else {
				EventQueue.invokeAndWait(ask);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		} catch (InvocationTargetException e) {
			throw new IllegalStateException("The PIN dialog failed: " + e.getCause(), e.getCause());
		}
		return Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue()) ? field.getPassword() : null;
	}
}
