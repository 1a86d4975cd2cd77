package com.tordafen.keystore.decorator;

import com.tordafen.keystore.LP7PropertyDecorator;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the decorators: an identity and a map of properties.
 */
public abstract class PropertyDecorator implements LP7PropertyDecorator {

	// Serial version UID
	private static final long serialVersionUID = 1L;

	private final String identity;

	/**
	 * A HashMap accepts null keys and values. getProperty returns null both for a missing key and
	 * for a key stored with a null value.
	 */
	private Map<String, Object> properties = new HashMap<String, Object>();

	/**
	 * Constructor de clase.
	 * 
	 * @param identity
	 *            Identidad del decorador.
	 */
	protected PropertyDecorator(String identity) {
		this.identity = identity;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getIdentity() {
		return identity;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getProperty(String key) {
		return properties.get(key);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setProperty(String key, Object value) {
		properties.put(key, value);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, Object> getProperties() {
		// Returns the live map, so changes made through it change this decorator.
		return properties;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setProperties(Map<String, Object> properties) {
		// Keeps the given map by reference. If it is null, later getProperty and setProperty calls
		// throw NullPointerException.
		this.properties = properties;
	}
}
