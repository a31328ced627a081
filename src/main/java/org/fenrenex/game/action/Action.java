package org.fenrenex.game.action;

public interface Action {
	/**
	 * Performs the action.
	 */
	void execute2();
}
