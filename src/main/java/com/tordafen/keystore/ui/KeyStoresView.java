/*
 * Shows a tabbed panel with one scrollable KeyStoreView tab for each personal and/or trust store
 * that the manager lists for a directory, filtered by the store type given at construction. The
 * panel has no tabs until setApplication supplies the manager, properties and directory and
 * rebuilds everything through initialize. The selected tab's title is written to the application
 * properties under one key and restored after each rebuild. The views list follows tab order, so
 * getSelectedKey maps the selected tab index straight to its KeyStoreView.
 */
package com.tordafen.keystore.ui;

import com.tordafen.commons.utils.BundleHelper;
import com.tordafen.commons.utils.LPLogger;
import com.tordafen.keystore.LP7Handler;
import com.tordafen.keystore.LP7KeyStoreManager;
import com.tordafen.keystore.key.LP7Key;
import com.tordafen.keystore.store.LP7PersonalStore;
import com.tordafen.keystore.store.LP7TrustStore;

import java.awt.Color;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class KeyStoresView extends JPanel {
	private static final long serialVersionUID = 1L;

	private static final LPLogger logger = LPLogger.getLogger(KeyStoresView.class);
	private static final ResourceBundle bundle = BundleHelper.getBundle(KeyStoresView.class);
	
	/**
	 * The stored value is the tab title as shown, which is the translated alias and not the raw
	 * one.
	 */
	private static final String KEYSTORES_SELECTED_PROPERTY = "keystoresview.selected";
	
	/**
	 * Applied to this panel and to each tab's scroll pane and viewport.
	 */
	private static final Color BACKGROUND_COLOR = UIManager.getColor("Background.color");
	
	private JTabbedPane pane;
	/**
	 * Kept so the next initialize can detach it before clearing tabs; it is unset before the first
	 * initialize.
	 */
	private transient ChangeListener changeListener;
	
	private transient LP7KeyStoreManager manager;
	private Properties applicationProperties;
	private transient LP7Handler directory;

	/**
	 * Only the three KeyStoresConstants display values select stores; any other value leaves the
	 * panel with no tabs.
	 */
	private int storeType;
	
	/**
	 * Index i here is the view shown in tab i, because both are appended together in
	 * addKeyStoreView.
	 */
	private final transient List<KeyStoreView> views;
	
	public KeyStoresView() {
		this(KeyStoresConstants.DISPLAY_TRUST_AND_KEY_STORES);
	}
	
	public KeyStoresView(final int storeType) {
		super();
		
		// A no-argument GridLayout has a single cell, so the tabbed pane fills the whole panel.
		this.setLayout(new GridLayout());
		this.setBackground(BACKGROUND_COLOR);
		
		this.pane = new JTabbedPane();
		this.pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		this.pane.setDoubleBuffered(true);
		
		this.add(this.pane);
		
		this.storeType = storeType;
		
		this.views = new ArrayList<KeyStoreView>();
	}
	
	/**
	 * Sets the LP7KeyStoreManager, application properties object and directory for this KeyStoresView, initializing all the views.
	 * @param manager the LP7KeyStoreManager for this view, which must not be null.
	 * @param applicationProperties the Properties object retaining persistent values for this view.
	 * @param directory the directory for which to list this view's LP7Stores.
	 */
	public final void setApplication(final LP7KeyStoreManager manager, final Properties applicationProperties, final LP7Handler directory) {
		this.manager = manager;
		this.applicationProperties = applicationProperties;
		this.directory = directory;
		
		// Each call discards the previous tabs and views and rebuilds them from the new arguments.
		this.initialize();
	}
	
	private void initialize() {
		// Remove listeners and tabs.
		this.pane.removeChangeListener(this.changeListener);
		// The listener is removed first because removeAll and the first addTab both change the
		// selection; if it were still attached, those events would overwrite the saved title
		// before selectedTab reads it.
		this.pane.removeAll();
		this.views.clear();
		
		// Get the personal and/or trust stores for this view, depending on the store type.
		List<LP7Handler> stores = new ArrayList<LP7Handler>();
		
		if ((this.storeType == KeyStoresConstants.DISPLAY_KEYSTORE_ONLY)
			|| (this.storeType == KeyStoresConstants.DISPLAY_TRUST_AND_KEY_STORES)) {
			// Personal stores are added before trust stores, so their tabs come first.
			stores.addAll(this.manager.getPersonalStores(this.directory));
		}
		
		if ((this.storeType == KeyStoresConstants.DISPLAY_TRUSTSTORE_ONLY)
			|| (this.storeType == KeyStoresConstants.DISPLAY_TRUST_AND_KEY_STORES)) {
			stores.addAll(this.manager.getTrustStores(this.directory));
		}
		
		// Add a new tab for each store with its resources.
		Iterator<LP7Handler> iterator = stores.iterator();
		while (iterator.hasNext()) {
			LP7Handler store = iterator.next();
			this.addKeyStoreView(store.getAlias(), store);
		}
		
		// Save last selected tab.
		this.changeListener = new ChangeListener() {
				public void stateChanged(final ChangeEvent event) {
					try {
						// getSelectedIndex returns -1 when no tab is selected, so getTitleAt
						// throws; that case, and null properties, end in the catch and are only
						// logged.
						KeyStoresView.this.applicationProperties.setProperty(
								KeyStoresView.KEYSTORES_SELECTED_PROPERTY,
								KeyStoresView.this.pane.getTitleAt(KeyStoresView.this.pane.getSelectedIndex()));
					} catch (final Exception exception) {
						logger.ignored(exception.getMessage(), exception);
					}
				}
			};
			
		// Attached before selectedTab, so restoring the selection writes the same title back.
		this.pane.addChangeListener(this.changeListener);
		
		// Select last selected index.
		this.selectedTab();
	}
	
	/**
	 * With no saved title or no matching tab, the selection Swing set when the first tab was added
	 * stays. On any failure it falls back to tab 0, which throws again when there are no tabs.
	 */
	private void selectedTab() {
		try {
			String keystore = this.applicationProperties.getProperty(KEYSTORES_SELECTED_PROPERTY);
			
			if (keystore != null) {
				for (int index = 0; index < this.pane.getTabCount(); index++) {
					String tab = this.pane.getTitleAt(index);
					
					if (tab.equals(keystore)) {
						this.pane.setSelectedIndex(index);
						
						// With duplicate titles, the first matching tab wins.
						break;
					}
				}
			}
		} catch (final Exception exception) {
			// Cannot select the tab.
			logger.error("Cannot select tab.", exception);
			
			try {
				this.pane.setSelectedIndex(0);
			} catch (final Exception exception2) {
				logger.ignored(exception2.getMessage(), exception2);
			}
		}
	}
	
	private void addKeyStoreView(final String title, final LP7Handler store) {
		// Stores that are neither personal nor trust stores get a tab with no icon.
		Icon icon = null;
		if (store instanceof LP7PersonalStore) {
			icon = Resources.getKeystore();
		} else if (store instanceof LP7TrustStore) {
			icon = Resources.getCertificate();
		}
			
		KeyStoreView view = new KeyStoreView(this.manager, store);
		
		JScrollPane scrollpane = new JScrollPane(view, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollpane.setBackground(BACKGROUND_COLOR);
		scrollpane.getViewport().setBackground(BACKGROUND_COLOR);
		
		this.pane.addTab(this.getTranslatedTitle(title), icon, scrollpane);
		// Added after addTab so the list index stays equal to the tab index.
		this.views.add(view);
	}
	
	private String getTranslatedTitle(final String title) {
		String translated = null;
		try {
			// The raw alias is used as the bundle key. When the key is missing or the lookup
			// throws, the alias itself becomes the title.
			if (this.bundle.containsKey(title)) {
				translated = this.bundle.getString(title);
			} else {
				translated = title;
			}
		} catch (final Exception exception) {
			logger.warn(exception.getMessage(), exception);
			translated = title;
		}
		
		return translated;
	}
	
	public int getStoreCount() {
		return this.pane.getTabCount();
	}
	
	/**
	 * Gets the currently selected key.
	 * @return the key selected.
	 */
	public LP7Key getSelectedKey() {
		int selectedIndex = this.pane.getSelectedIndex();
		// No tab selected (e.g. no store at all).
		if (selectedIndex < 0) {
			return null;
		}
		// The same index is valid here because views mirrors the tabs.
		KeyStoreView store = this.views.get(selectedIndex);
		if (null == store) {
			return null;
		}
		
		return store.getSelectedValue();
	}
}
