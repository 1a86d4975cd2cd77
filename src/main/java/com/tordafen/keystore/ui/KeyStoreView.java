/*
 * Lists the keys of one keystore in a JList, taking them from the key store manager and painting
 * each through a fresh KeyDecoratorView. The list model copies the manager's key list when it is
 * built, so changes show only when checkForModification sees the keystore modified and installs a
 * new model. A double click opens the certificate viewer for the selected key; releasing the right
 * button, or the left with Control held, selects the row under the pointer and shows a menu to
 * view or remove it. Removing asks for confirmation, deletes the key by alias through the manager,
 * then refreshes the list.
 */
package com.tordafen.keystore.ui;

import com.tordafen.certviewer.LPCertViewer;
import com.tordafen.commons.utils.BundleHelper;
import com.tordafen.commons.utils.LPLogger;
import com.tordafen.keystore.LP7Handler;
import com.tordafen.keystore.LP7KeyStoreManager;
import com.tordafen.keystore.decorator.LP7CertificateDecorator;
import com.tordafen.keystore.key.LP7Key;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.security.cert.Certificate;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * This component displays the contents of a single <code>LP7Handler</code>.
 *
 * @see LP7Handler
 */
public class KeyStoreView extends JList<LP7Key>
{

	/**
	 * serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

	/** Define the logger. */
	private static final LPLogger logger = LPLogger.getLogger(KeyStoreView.class);

	private static final ResourceBundle bundle = BundleHelper.getBundle(KeyStoreView.class);

	/**
	 * UIManager returns null when this key is not defined.
	 */
	private static final Color BACKGROUND_COLOR = UIManager.getColor("Background.color");

	/**
	 * Shared by the model, the renderer and the actions, and read when each model is built.
	 */
	private transient LP7KeyStoreManager keystoreManager;

	private transient LP7Handler keystore;

	/* Since model contains a list of properties, and for every change made to the list, model must be
	 * called again (updated), can't declare model as final */
	private KeyStoreListModel model;

	private transient CheckPopUpMenuAdapter popUpMenu;

	public KeyStoreView(LP7KeyStoreManager keystoreManager, LP7Handler keystore)
	{
		super();

		this.keystoreManager = keystoreManager;
		this.keystore = keystore;

		// Built after both fields are set, because the model's initializer reads keystoreManager
		// and keystore.
		model = new KeyStoreListModel();
		setModel(model);

		setCellRenderer(new KeyListCellRenderer());

		setBackground(BACKGROUND_COLOR);
		setLayoutOrientation(JList.VERTICAL);
		setDragEnabled(false);

		popUpMenu = new CheckPopUpMenuAdapter();

		addMouseListener(popUpMenu);
	}

	/**
	 * This class listens to menu events over the keystore list.
	 */
	private class CheckPopUpMenuAdapter extends MouseAdapter
	{
		private JPopupMenu menu;

		CheckPopUpMenuAdapter()
		{
			// Built once and reused for every popup.
			menu = new JPopupMenu();
			menu.add(new JMenuItem(new ViewCertificateAction()));
			menu.add(new JMenuItem(new RemoveAction()));
		}

		private void checkPopup(MouseEvent e)
		{
			Point pp = e.getPoint();
			// JList returns -1 only for an empty list; otherwise it gives the nearest row, so
			// clicks below the last row pick that row.
			int pos = locationToIndex(pp);
			if(-1 == pos)
			{
				return;
			}

			// Selecting the row first makes the menu actions, which read the selected index, act
			// on the row clicked.
			setSelectedIndex(pos);
			menu.show(KeyStoreView.this, (int) pp.getX(), (int) pp.getY());
		}

		/**
		 * {@inheritDoc} *
		 */
		@Override
		public final void mousePressed(MouseEvent e)
		{
		}

		/**
		 * {@inheritDoc} *
		 */
		@Override
		public final void mouseClicked(MouseEvent e)
		{
			// Any button's double click counts.
			if(e.getClickCount() == 2)
			{
				viewCertificateDetails();
			}
		}

		@Override
		public final void mouseReleased(MouseEvent ev)
		{
			// The popup opens on release of the right button, or of the left button with Control
			// held.
			if((ev.getButton() == MouseEvent.BUTTON3) || ((ev.getButton() == MouseEvent.BUTTON1) && (ev.isControlDown())))
			{
				checkPopup(ev);
			}
		}

	}

	public LP7Handler getKeyStore()
	{
		return keystore;
	}

	/**
	 * This class renders the keys in the Keystore.
	 */
	private class KeyListCellRenderer implements ListCellRenderer<LP7Key>
	{

		/**
		 * @return the client component for the given <code>KeyStore</code>.
		 */
		@Override
		public final Component getListCellRendererComponent(JList<? extends LP7Key> list, LP7Key value, int index, boolean isSelected, boolean cellHasFocus)
		{
			// A new view is built, and its decorator loaded, each time the list asks for a cell
			// component.
			final KeyDecoratorView keyView = new KeyDecoratorView();
			keyView.setToolTipText(bundle.getString("key.tooltip.text"));
			keyView.setKey(keystoreManager, value);

			keyView.setSelected(isSelected);

			return keyView;
		}
	}

	/**
	 * Class that handles a keystore.
	 */
	private class KeyStoreListModel extends AbstractListModel<LP7Key>
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Fetched once when this model is created; later changes in the manager are not seen until
		 * checkForModification replaces the model.
		 */
		private final transient List<LP7Key> handlers = keystoreManager.getKeys(keystore);

		/**
		 * @return the size of the list.
		 */
		@Override
		public final int getSize()
		{
			return handlers.size();
		}

		/**
		 * Get element by index.
		 *
		 * @param index the index of the element.
		 * @return the element.
		 */
		@Override
		public final LP7Key getElementAt(int index)
		{
			return handlers.get(index);
		}
	}

	/**
	 * Invokes a dialog to view the certificate details.
	 */
	private final class ViewCertificateAction extends AbstractAction
	{

		/**
		 * serialVersionUID.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Default constructor.
		 */
		public ViewCertificateAction()
		{
			super();
			putValue(NAME, bundle.getString("menu.view.certificate")); //$NON-NLS-1$
			putValue(SMALL_ICON, Resources.getCertificate());
		}

		/**
		 * Invoked when an action occurs.
		 */
		@Override
		public final void actionPerformed(ActionEvent ev)
		{
			viewCertificateDetails();
		}
	}

	private void viewCertificateDetails()
	{
		try
		{
			// With no row selected the index is -1, the lookup fails, and the failure is logged
			// below.
			final LP7Key key = model.getElementAt(getSelectedIndex());
			final LP7CertificateDecorator decorator = keystoreManager.loadKeyDecorator(key);
			final Certificate[] certificatePath = decorator.getCertificatePath();
			// Trust certificates come from the manager's default store directory and are passed to
			// the viewer along with the key's certificate path.
			final Certificate[] trustCertificates = keystoreManager.getAllTrustCertificate(keystoreManager.getStoreDefaultDirectory());
			new LPCertViewer(this, certificatePath, trustCertificates);
		}
		catch(final Exception e)
		{
			// Any failure is only logged; the user sees no dialog.
			logger.error("Cannot view certificate details.", e);
		}
	}

	private final class RemoveAction extends AbstractAction
	{
		/**
		 * serialVersionUID.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Default constructor.
		 */
		public RemoveAction()
		{
			super();
			putValue(NAME, bundle.getString("lp7.menu.keystore.remove")); //$NON-NLS-1$
			putValue(SMALL_ICON, Resources.getRemove());
		}

		@Override
		public final void actionPerformed(ActionEvent evt)
		{
			// Read before the modal dialog so the removal targets the row selected when the action
			// fired.
			final int index = getSelectedIndex();
			final int response = JOptionPane.showConfirmDialog(null, //NOPMD
					bundle.getString("keystore.remove.confirm"), //$NON-NLS-1$
					bundle.getString("keystore.remove.confirm.title"), //$NON-NLS-1$
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

			// Any answer other than Yes, including closing the dialog, leaves the keystore
			// unchanged.
			if(JOptionPane.YES_OPTION != response)
			{
				return;
			}

			delete(index);
			checkForModification();
		}
	}

	public void delete(int index)
	{
		// The list element is cast to LP7Handler to get the alias the manager removes by.
		LP7Handler handler = (LP7Handler) model.getElementAt(index);
		keystoreManager.removeKey(keystore, handler.getAlias());
	}

	public final boolean checkForModification()
	{
		// An unmodified keystore keeps the current model, and false is returned.
		if(!keystore.hasBeenModified())
		{
			return false;
		}
		// A new model fetches the keys again, and setModel makes the list repaint from it.
		model = new KeyStoreListModel();
		setModel(model);
		return true;
	}

}
