package org.fenrenex.game.move;

import java.io.Serializable;

/**
 * Instances of this class represent a move that can be delivered to a playing
 * instance of the game to be executed. The execution is passed a
 * MoveContext.
 */
public interface Move extends Serializable {

	
	/**
	 * Executes the move for the player at the given seat.
	 * 
	 * @param seat Identifies the owner of the move.
	 * @param context The context of the execution.
	 */
	MoveResult execute(int seat, MoveContext context);
	
}
