/*
 * Stand-in for the maker's library com.tordafen.commons (not available): logs a task and how long it took.
 */
package com.tordafen.commons.utils;

/**
 * Logs the start and the end of a task with its duration.
 */
public class TaskLogger {

	private final LPLogger logger;
	private String task;
	private long start;

	public TaskLogger(LPLogger logger) {
		this.logger = logger;
	}

	public void startTask(String task) {
		this.task = task;
		this.start = System.currentTimeMillis();
		logger.debug(task + ": started");
	}

	public void endTask() {
		logger.debug(task + ": done in " + (System.currentTimeMillis() - start) + " ms");
	}
}
