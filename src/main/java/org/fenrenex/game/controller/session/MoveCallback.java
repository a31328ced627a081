package org.fenrenex.game.controller.session;

import org.fenrenex.game.move.MoveResult;

/**
 * Notified when a move is started and when its result is known.
 */
public interface MoveCallback {

	/**
	 * Called before the move is applied.
	 */
	void onMoveStarted();

	/**
	 * Called when the model reports the result of the move.
	 */
	void onMoveFinished(MoveResult moveResult);

}
