package com.tordafen.keystore;

import java.io.File;

/**
 * Interface between LP7 file store and the implementation.
 */
public interface LP7Handler {
	/**
	 * Returns the temporary directory of this store.
	 * 
	 * @return the backing directory
	 */
	public File getDirectory();

	/**
	 * Returns the alias of this store.
	 * 
	 * @return the storeAlias
	 */
	public String getAlias();

	/**
	 * Returns if this object has been modified since the last load.
	 * 
	 * @return the modified
	 */
	public boolean hasBeenModified();

	/**
	 * Retrieve the property from this object.
	 * 
	 * @param key
	 *            to search for
	 * @return the retrieved object
	 */
	public Object getProperty(Object key);

	/**
	 * Set the property on this object.
	 * 
	 * @param key
	 *            to search for
	 * @param value
	 *            to set
	 */
	public void setProperty(Object key, Object value);

	/**
	 * Removes the property.
	 * 
	 * @param key
	 *            to search for
	 */
	public void removeProperty(Object key);

}
