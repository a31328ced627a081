/*
 * Callback taking a seat, the move made and its result.
 */
package org.fenrenex.game.move;

public interface MoveRecorder {

	void record(int seat, Move move, MoveResult result);
	
}
