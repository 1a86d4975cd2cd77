package com.tordafen.keystore.store.cluster;

import com.tordafen.commons.utils.LPLogger;
import com.tordafen.keystore.LP7Handler;
import com.tordafen.keystore.decorator.LP7CertificateDecorator;
import com.tordafen.keystore.file.FileKeyStoreManager;
import com.tordafen.keystore.file.HandlerFileSuffix;
import com.tordafen.keystore.key.LP7Key;
import com.tordafen.keystore.key.cluster.TrustKeyHandler;
import com.tordafen.keystore.store.LP7TrustStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A trust store: one decorator file per key, with no private keys.
 */
public class TrustStoreDirectoryHandler extends StoreDirectoryHandler implements LP7TrustStore {

	private static final LPLogger logger = LPLogger.getLogger(TrustStoreDirectoryHandler.class);

	public TrustStoreDirectoryHandler(File file, String alias, long lastModified) {
		super(file, alias, lastModified);
	}

	@Override
	public final List<LP7Key> getKeys() {
		File[] files = getDirectory().listFiles(DecoratorFileFilter.INSTANCE);
		// listFiles gives null when the directory is missing or unreadable; an empty list is
		// returned then.
		if (files == null) {
			return new ArrayList<LP7Key>();
		}
		List<LP7Key> handlers = new ArrayList<LP7Key>(files.length);
		for (int index = 0; index < files.length; index++) {
			LP7Key handler = TrustKeyHandler.createHandler(files[index].getAbsolutePath());
			handlers.add(handler);
		}
		return handlers;
	}

	@Override
	public LP7Key getKey(String alias) {
		return TrustKeyHandler.createHandler(getDirectory(), alias);
	}

	@Override
	public LP7Key storeDecorator(String alias, LP7CertificateDecorator certificateDecorator) throws IOException {
		final TrustKeyHandler key = TrustKeyHandler.createHandler(getDirectory(), alias);
		key.storeDecorator(certificateDecorator);
		return key;
	}

	@Override
	public LP7Key copyKey(String alias, LP7Handler handler) {

		// Only the decorator is copied, keeping the source alias in its name, while the returned
		// handler uses the alias argument. Copying onto itself is skipped; a failure is only
		// logged.
		File source = new File(handler.getDirectory(), handler.getAlias() + HandlerFileSuffix.DECORATOR_SUFFIX);
		File destination = new File(getDirectory(), handler.getAlias() + HandlerFileSuffix.DECORATOR_SUFFIX);
		if (!source.equals(destination)) {
			copyFile(source, destination);
		}

		return TrustKeyHandler.createHandler(getDirectory(), alias);
	}

	@Override
	public void rename(String oldStoreName, String newStoreName) {
		// The new directory is the parent, the new name and the trust store suffix. The field
		// changes only when renameTo succeeds.
		File newDirectory = new File(directory.getParent() + File.separator + newStoreName + FileKeyStoreManager.TRUST_KEY_STORE_SUFFIX);
		if (directory.renameTo(newDirectory)) {
			logger.debug("directory renamed " + directory.getAbsolutePath());
			directory = newDirectory;
		}
	}

}
