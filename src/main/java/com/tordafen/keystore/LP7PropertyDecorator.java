package com.tordafen.keystore;

import java.awt.Color;
import java.io.Serializable;
import java.util.Map;

import javax.swing.Icon;

/**
 * Keystore property decorator interface.
 */
public interface LP7PropertyDecorator extends Serializable {
	/**
	 * Returns the identifier of this decorator.
	 * 
	 * @return the identity
	 */
	public String getIdentity();

	/**
	 * Returns the property identified by this key.
	 * 
	 * @param key
	 *            to search for
	 * @return the property
	 */
	public Object getProperty(String key);

	/**
	 * Set the property using the key to specify a specific property.
	 * 
	 * @param key
	 *            to search for
	 * @param value
	 *            to set
	 */
	public void setProperty(String key, Object value);

	/**
	 * Returns the property map of this decorator.
	 * 
	 * @return the properties of this decorator.
	 */
	public Map<String, Object> getProperties();

	/**
	 * Set the properties on this decorator.
	 * 
	 * @param properties
	 *            to associate to this decorator
	 */
	public void setProperties(Map<String, Object> properties);

	/**
	 * Returns the icon associated to this decorator.
	 * 
	 * @return the keyIcon
	 */
	public Icon getIcon();

	/**
	 * Set the icon of this decorator.
	 * 
	 * @param keyIcon
	 *            the key icon to set
	 */
	public void setIcon(Icon keyIcon);

	/**
	 * Returns the border color of this decorator.
	 * 
	 * @return the borderColor
	 */
	public Color getBorderColor();

}
