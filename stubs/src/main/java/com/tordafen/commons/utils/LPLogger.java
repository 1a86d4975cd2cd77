/*
 * Stand-in for the maker's library com.tordafen.commons (not available): the logger, over java.util.logging.
 */
package com.tordafen.commons.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logger of a class.
 */
public final class LPLogger {

	private final Logger logger;

	private LPLogger(Logger logger) {
		this.logger = logger;
	}

	public static LPLogger getLogger(Class<?> type) {
		return new LPLogger(Logger.getLogger(type.getName()));
	}

	public void debug(String message) {
		logger.fine(message);
	}

	public void info(String message) {
		logger.info(message);
	}

	public void warn(String message) {
		logger.warning(message);
	}

	public void warn(String message, Throwable throwable) {
		logger.log(Level.WARNING, message, throwable);
	}

	public void error(String message) {
		logger.severe(message);
	}

	public void error(String message, Throwable throwable) {
		logger.log(Level.SEVERE, message, throwable);
	}

	/**
	 * Logs an exception that the caller deliberately goes on after.
	 */
	public void ignored(String message, Throwable throwable) {
		logger.log(Level.FINE, message, throwable);
	}
}
