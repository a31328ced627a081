package org.fenrenex.game.move;

/**
 * 
 * MoveResult objects report the outcome of a Move
 *
 */
public interface MoveResult
{

	/**
	 * Shared instance for successful results, so callers need not create their own.
	 */
	MoveResult SUCCEEDED = new MoveSucceeded();
	
	boolean isSucceeded();
}
