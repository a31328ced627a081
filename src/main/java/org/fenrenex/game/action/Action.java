package org.fenrenex.game.action;

public interface Action {
	/**
	 * Releases what the action holds.
	 */
	void dispose();
}
