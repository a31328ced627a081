package org.fenrenex.game.lifecycle;

/**
 * Receiver of game-stage start/end events
 */
public interface StageTransitionListener {
	/**
	 * Receives every stage start and end.
	 */
	void onTransition(StageTransition stageTransition);
}
