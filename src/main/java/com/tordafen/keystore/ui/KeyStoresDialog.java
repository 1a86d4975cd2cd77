package com.tordafen.keystore.ui;

import com.tordafen.commons.utils.BundleHelper;
import com.tordafen.commons.utils.LPLogger;
import com.tordafen.keystore.LP7KeyStoreManager;
import com.tordafen.keystore.decorator.LP7CertificateDecorator;
import com.tordafen.keystore.key.LP7Key;
import com.tordafen.uiutils.ICancellableWindow;
import com.tordafen.uiutils.UIUtilities;
import com.tordafen.uiutils.dialogs.ErrorDialog;
import com.tordafen.uiutils.listeners.CancelWindowListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

/**
 * Dialog that displays the available KeyStores. Offers the user an option to select
 * one of the available keys.
 * Returns a file with the key's package.
 *
 * @see   KeyStoresView the component displayed in the dialog.
 *
 */
public class KeyStoresDialog implements ICancellableWindow {

	/** Define the internationalization bundle. */
	private static ResourceBundle bundle = BundleHelper.getBundle(KeyStoresDialog.class);

	/** Define the logger. */
	private static final LPLogger logger = LPLogger.getLogger(KeyStoresDialog.class);

	/**
	 * Used in pixels when no saved size exists or the saved value does not parse.
	 */
	private static final int DEFAULT_FRAME_HEIGHT = 450;

	private static final int DEFAULT_FRAME_WIDTH = 500;

	/**
	 * the modal dialog.
	 */
	private JDialog dialog;

	/**
	 * dialog title.
	 */
	private String dialogTitle;

	/**
	 * store type.
	 * @see KeyStoresConstants
	 */
	private int storeType;

	/**
	 * keystore view.
	 * @see KeyStoresView
	 */
	private KeyStoresView keyStoresView;

	/**
	 * parent window.
	 */
	private Window parent;

	/**
	 * selected decorator file.
	 */
	private File selectedDecoratorFile;

	/**
	 * selected certificate decorator.
	 */
	private LP7CertificateDecorator selectedCertificateDecorator;

	/**
	 * the LP7KeyStoreManager component.
	 */
	private LP7KeyStoreManager manager;

	/**
	 * application properties.
	 */
	private Properties applicationProperties;

	/**
	 * Constructor with the default title.
	 *
	 * @param parent dialog parent.
	 * @param manager the LP7KeyStoreManager component.
	 * @param applicationProperties application properties.
	 * @param storeType one of the values from <code>KeyStoresConstants</code>.
	 *
	 * @see KeyStoresConstants
	 */
	public KeyStoresDialog(Frame parent, LP7KeyStoreManager manager, Properties applicationProperties, int storeType){
		// Delegates to the five-argument constructor with the bundle's default title.
		this(parent, manager, applicationProperties,storeType, bundle.getString("dialog.title"));
	}

	/**
	 * Constructor with the default title.
	 *
	 * @param parent dialog parent.
	 * @param manager the LP7KeyStoreManager component.
	 * @param applicationProperties application properties.
	 * @param storeType one of the values from <code>KeyStoresConstants</code>.
	 */
	public KeyStoresDialog(Window parent, LP7KeyStoreManager manager, Properties applicationProperties, int storeType){
		this(parent, manager, applicationProperties,storeType, bundle.getString("dialog.title"));
	}

	/**
	 * Constructor that offers the ability to specify the dialog's title.
	 *
	 * @param parent dialog parent.
	 * @param manager the LP7KeyStoreManager component.
	 * @param applicationProperties application properties.
	 * @param storeType one of the values from <code>KeyStoresConstants</code>.
	 * @param dialogTitle Dialog's title.
	 */
	public KeyStoresDialog(Window parent, LP7KeyStoreManager manager, Properties applicationProperties,int storeType,String dialogTitle){
		this.parent = parent;
		this.manager = manager;
		this.storeType = storeType;
		this.dialogTitle = dialogTitle;
		// Both results start null, so Cancel, Escape or closing the window leaves both getters
		// returning null.
		this.selectedCertificateDecorator = null;
		this.selectedDecoratorFile = null;
		this.applicationProperties = applicationProperties;

		// All fields must be set before initComponents reads them. The dialog is modal and shown
		// at the end of the constructor, so the constructor returns only after it closes. The
		// getters are meant to be read after that.
		initComponents();
		initDialogPreferences();
		// show dialog
		dialog.setVisible(true);
	}

	private void initComponents() {
		//Create and set up the window.
		dialog = new JDialog(parent, dialogTitle);
		dialog.setModal(true);

		// Setup main content pane
		final JPanel pane = new JPanel(new BorderLayout());

		keyStoresView = new KeyStoresView(storeType);
		// The tabs list the stores under the manager's default directory.
		keyStoresView.setApplication(manager, applicationProperties, manager.getStoreDefaultDirectory());

		pane.add(keyStoresView);
		dialog.setContentPane(pane);

		final JButton btnOk = new JButton(bundle.getString("ok.button.text"));
		final JButton btnCancel = new JButton(bundle.getString("cancel.button.text"));

		final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		final JPanel internalButtonPanel = new JPanel();
		// One row with any number of columns gives both buttons the same width, with 5-pixel gaps.
		internalButtonPanel.setLayout(new GridLayout(1, 0, 5, 5));

		internalButtonPanel.add(btnOk);
		internalButtonPanel.add(btnCancel);

		buttonPanel.add(internalButtonPanel, BorderLayout.EAST);
		buttonPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		pane.add(buttonPanel, BorderLayout.SOUTH);

		final ActionListener actionListener = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				final LP7Key key = keyStoresView.getSelectedKey();

				// With no key selected, an error is shown and the dialog stays open.
				if (key == null)
				{
					JOptionPane.showMessageDialog(parent, bundle.getString("dialog.error.select.decorator.message"), //$NON-NLS-1$
							bundle.getString("dialog.error.title"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
					return;
				}
				else
				{
					try
					{
						selectedDecoratorFile = key.getFile();
						selectedCertificateDecorator = key.loadDecorator();
					}
					catch(final Exception exception)
					{
						// After a failure both results are null again. The decorator is still null
						// because any successful load closes the dialog. The dialog stays open for
						// another choice.
						selectedDecoratorFile = null;
						ErrorDialog.showErrorWindow(parent,
								bundle.getString("dialog.error.title"), bundle.getString("dialog.error.load.decorator.message"), //$NON-NLS-1$ //$NON-NLS-2$
								exception);
						return;
					}
				}
				close();
			}
		};
		btnOk.addActionListener(actionListener);

		final ActionListener cancelAction = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		};
		btnCancel.addActionListener(cancelAction);

		// The window is not disposed by its close button. The window-closing event goes to the
		// listener registered below instead.
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		final WindowListener winListener = new CancelWindowListener(this);
		dialog.addWindowListener(winListener);

		// make the dialog cancellable by pressing the Escape key.
		UIUtilities.makeCancellableByEscape(this);
	}

	/**
	 * Sizes the dialog from the saved preferences, bounded by the screen size.
	 */
	private void initDialogPreferences()
	{
		// Saved sizes are bounded by the screen. A negative value or one larger than the screen
		// becomes the screen size, e.g. a saved width of 3000 on a 1920-pixel screen gives 1920.
		// Zero is accepted as is.
		final Dimension d = dialog.getToolkit().getScreenSize();

		final String stringWidth = applicationProperties.getProperty("keystore.manager.dialog.width"); //$NON-NLS-1$
		int width = DEFAULT_FRAME_WIDTH;
		if(stringWidth != null)
		{
			try
			{
				width = Integer.parseInt(stringWidth);
			}
			catch(final NumberFormatException e)
			{
				// An unparsable saved value keeps the default.
				logger.ignored(e.getMessage(), e);
			}
		}

		final String stringHeight = applicationProperties.getProperty("keystore.manager.dialog.height"); //$NON-NLS-1$
		int height = DEFAULT_FRAME_HEIGHT;
		if(stringHeight != null)
		{
			try
			{
				height = Integer.parseInt(stringHeight);
			}
			catch(final NumberFormatException e)
			{
				logger.ignored(e.getMessage(), e);
			}
		}
		if(width < 0 || width > d.getWidth())
		{
			width = (int) d.getWidth();
		}
		if(height < 0 || height > d.getHeight())
		{
			height = (int) d.getHeight();
		}

		dialog.setSize(width, height);
		dialog.setLocationRelativeTo(parent);
	}

	private void saveDialogPreferences()
	{
		// Values are stored as Strings because Properties.getProperty returns null for non-String
		// values, and initDialogPreferences reads them back that way.
		applicationProperties.put("keystore.manager.dialog.width", Integer.toString(dialog.getWidth())); //$NON-NLS-1$
		applicationProperties.put("keystore.manager.dialog.height", Integer.toString(dialog.getHeight())); //$NON-NLS-1$
	}

	public File getSelectedDecoratorFile()
	{
		return selectedDecoratorFile;
	}

	public LP7CertificateDecorator getSelectedCertificateDecorator()
	{
		return selectedCertificateDecorator;
	}

	/**
	 * Exposed for ICancellableWindow.
	 */
	public JRootPane getRootPane()
	{
		return dialog.getRootPane();
	}

	public void cancelPressed()
	{
		close();
	}

	private void close()
	{
		// The size is saved before disposal, on OK and Cancel alike.
		saveDialogPreferences();
		dialog.setVisible(false);
		dialog.dispose();
	}

}
