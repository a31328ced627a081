package org.fenrenex.game.action;

/**
 * Listener which receives an index.
 */
public interface IndexListener {
	/**
	 * Receives a chosen index.
	 */
	void select(int index);
}
