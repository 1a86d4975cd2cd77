/*
 * Stand-in for the maker's library com.tordafen.certviewer (not available): a modal dialog that shows
 * a certificate path and whether it reaches one of the trust certificates.
 */
package com.tordafen.certviewer;

import com.tordafen.commons.cert.DigestUtils;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class LPCertViewer {

	/**
	 * Shows the path's certificates in a modal dialog; returns once it is closed.
	 */
	public LPCertViewer(Component parent, Certificate[] path, Certificate[] trust) {
		JTextArea text = new JTextArea(describe(path, trust), 20, 60);
		text.setEditable(false);
		Window owner = parent == null ? null : SwingUtilities.getWindowAncestor(parent);
		JDialog dialog = new JDialog(owner, "Certificate", Dialog.ModalityType.APPLICATION_MODAL);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.add(new JScrollPane(text));
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}

	private static String describe(Certificate[] path, Certificate[] trust) {
		StringBuilder builder = new StringBuilder();
		X509Certificate last = null;
		for (Certificate certificate : path) {
			last = (X509Certificate) certificate;
			builder.append("Subject: ").append(last.getSubjectX500Principal()).append('\n');
			builder.append("Issuer: ").append(last.getIssuerX500Principal()).append('\n');
			builder.append("Serial: ").append(last.getSerialNumber().toString(16)).append('\n');
			builder.append("Valid: ").append(last.getNotBefore()).append(" - ").append(last.getNotAfter()).append('\n');
			try {
				builder.append("SHA-1: ").append(DigestUtils.digestCertificateSHA1(last)).append("\n\n");
			} catch (GeneralSecurityException e) {
				builder.append("SHA-1: ").append(e.getMessage()).append("\n\n");
			}
		}
		builder.append(isTrusted(last, trust) ? "The path is trusted." : "The path is not trusted.");
		return builder.toString();
	}

	private static boolean isTrusted(X509Certificate last, Certificate[] trust) {
		if (last == null || trust == null) {
			return false;
		}
		for (Certificate certificate : trust) {
			X509Certificate anchor = (X509Certificate) certificate;
			if (anchor.equals(last) || anchor.getSubjectX500Principal().equals(last.getIssuerX500Principal())) {
				try {
					last.verify(anchor.getPublicKey());
					return true;
				} catch (GeneralSecurityException e) {
					continue;
				}
			}
		}
		return false;
	}
}
