package org.fenrenex.util;

/**
 * Generic executable task.
 */
public interface Task {

	/**
	 * Executes the task.
	 */
	public void execute();
}
