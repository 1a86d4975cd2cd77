package com.tordafen.keystore.store.cluster;

import com.tordafen.commons.utils.LPLogger;
import com.tordafen.fileutils.FileUtilities;
import com.tordafen.keystore.LP7Handler;
import com.tordafen.keystore.LPKeystoreConfig;
import com.tordafen.keystore.PathsUtils;
import com.tordafen.keystore.decorator.CertificatePropertyDecorator;
import com.tordafen.keystore.file.Handler;
import com.tordafen.keystore.file.HandlerFileSuffix;
import com.tordafen.keystore.key.LP7Key;
import com.tordafen.keystore.key.cluster.PersonalKeyHandler;
import com.tordafen.keystore.key.cluster.TrustKeyHandler;
import com.tordafen.keystore.store.LP7VirtualStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * This keystore uses {@link Handler}.
 * @see Handler
 */
public class VirtualStoreDirectoryHandler extends Handler implements LP7VirtualStore
{
	/** Define the logger. */
	private static final LPLogger logger = LPLogger.getLogger(VirtualStoreDirectoryHandler.class);

	/**
	 * Property names with this prefix are key entries whose value is a storable path to a
	 * decorator file. getKeys ignores every other property.
	 */
	private static final String KEY_PREFIX = "KEY-";


	public VirtualStoreDirectoryHandler(File file, String alias, long lastModified)
	{
		super(file, alias, lastModified);
		// Properties are read from the store directory once, at construction. Every later set or
		// remove writes them straight back.
		loadProperties(getDirectory());
	}

	@Override
	public Object getProperty(Object property)
	{
		return properties.get(property);
	}


	@Override
	public void setProperty(Object property, Object value)
	{
		properties.put(property, value);
		// Each change is persisted immediately, so a rename that rewrites n entries saves the file
		// n times.
		storeProperties(getDirectory());
	}

	@Override
	public void removeProperty(Object property)
	{
		properties.remove(property);
		storeProperties(getDirectory());
	}

	@Override
	public boolean doesKeyExist(String alias)
	{
		return null != getProperty(KEY_PREFIX + alias);
	}

	@Override
	public LP7Key copyKey(String alias, LP7Handler srcStore)
	{
		try
		{
			// The entry points at the source store's own decorator file (alias plus decorator
			// suffix). Nothing is copied. If the canonical path fails, the error is only logged
			// and no entry is written.
			setProperty(KEY_PREFIX + alias, PathsUtils.createStorablePath(new File(srcStore.getDirectory(), srcStore.getAlias() + HandlerFileSuffix.DECORATOR_SUFFIX).getCanonicalPath(), LPKeystoreConfig.isUseRelativePaths())); //$NON-NLS-1$
		}
		catch (IOException e)
		{
			logger.error(e.getMessage(), e);
		}
		return getKey(alias);
	}

	@Override
	public List<LP7Key> getKeys()
	{
		Enumeration<?> enumeration = properties.propertyNames();
		List<LP7Key> handlers = new ArrayList<LP7Key>();

		while(enumeration.hasMoreElements())
		{
			String key = enumeration.nextElement().toString();
			if (key.startsWith(KEY_PREFIX))
			{
				String path = PathsUtils.createUsablePath((String)properties.get(key), LPKeystoreConfig.isUseRelativePaths());
				LP7Key fileHandler = null;
				// Entries whose file is absent are skipped without a log. Files that fail to load
				// are logged and skipped. The result can therefore be shorter than the number of
				// key entries.
				if((new File(path)).isFile())
				{
					try
					{
						File file = new File(path);
						byte [] content = FileUtilities.readCompleteFile(file);
						// The decorator's private-key flag alone chooses between a personal and a
						// trust handler.
						CertificatePropertyDecorator certPropertyDecorator = new CertificatePropertyDecorator(getAlias(), content);
						if (certPropertyDecorator.getContainPrivateKey())
						{
							fileHandler=PersonalKeyHandler.createHandler(path);
						}
						else
						{
							fileHandler=TrustKeyHandler.createHandler(path);
						}
						handlers.add(fileHandler);
					}
					catch (Exception e)
					{
						logger.error("Cannot load decorator.", e);
					}
				}
			}
		}
		return handlers;
	}

	@Override
	public LP7Key getKey(String alias)
	{
		String path = PathsUtils.createUsablePath((String)properties.get(KEY_PREFIX + alias), LPKeystoreConfig.isUseRelativePaths());
		// Returns null when the file is absent, and also after a logged load failure.
		if (null != path && (new File(path).exists()))
		{
			try
			{
				File file = new File(path);
				byte [] content = FileUtilities.readCompleteFile(file);
				CertificatePropertyDecorator certPropertyDecorator = new CertificatePropertyDecorator(getAlias(), content);
				if (certPropertyDecorator.getContainPrivateKey())
				{
					return PersonalKeyHandler.createHandler(path);
				}
				else
				{
					return TrustKeyHandler.createHandler(path);
				}
			}
			catch (Exception e)
			{
				logger.error("Cannot load decorator.", e);
			}
		}
		return null;
	}

	@Override
	public void removeKey(String alias)
	{
		removeProperty(KEY_PREFIX + alias);
	}

	@Override
	public void rename(String oldDirectoryName, String newDirectoryName)
	{
		// Keys and values are read in step, relying on both enumerations visiting the entries in
		// the same order.
		Enumeration<Object> enumValues = properties.elements();
		Enumeration<?> enumKeys = properties.keys();

		logger.info(oldDirectoryName);
		logger.info(newDirectoryName);

		String oldDN = oldDirectoryName;
		String newDN = newDirectoryName;
		// With relative paths on, both names are canonicalised before the prefix comparison. If
		// that fails, they are used as given.
		if(LPKeystoreConfig.isUseRelativePaths())
		{
			try
			{
				oldDN = (new File(oldDirectoryName)).getCanonicalPath();
				newDN = (new File(newDirectoryName)).getCanonicalPath();
			}
			catch(IOException e)
			{
				logger.error(e.getMessage(), e);
			}
		}

		while(enumValues.hasMoreElements())
		{
			// Every property value is examined, not only key entries, and each must be a String.
			String value = PathsUtils.createUsablePath((String)enumValues.nextElement(), LPKeystoreConfig.isUseRelativePaths());
			String key = (String)enumKeys.nextElement();
			logger.info(key + " : " + value); //$NON-NLS-1$
			if (value.startsWith(oldDN))
			{
				// Example: old "/k/old", new "/k/new", value "/k/old/x.dec" gives "/k/new/x.dec".
				String newDir = newDN+value.substring(oldDN.length());
				String newValue = PathsUtils.createStorablePath(newDir, LPKeystoreConfig.isUseRelativePaths());
				logger.info(newDir);
				logger.info(newValue);
				setProperty(key, newValue);
			}
		}
	}
}
