/*
 * Pair of commands to start and to stop something.
 */
package org.fenrenex.game.lifecycle;

public interface StartStopHandler {
	void start();

	void stop();
}
