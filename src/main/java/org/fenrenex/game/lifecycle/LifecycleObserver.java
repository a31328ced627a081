package org.fenrenex.game.lifecycle;

import org.fenrenex.game.move.PlayerMove;

/**
 * Observer of the events a seat's controller reports: the table activated or deactivated, a move
 * made, the seat stopped or started, a game started or ended, the seat's turn started or ended.
 */
public interface LifecycleObserver {

	/**
	 * Implementations that need only some of these events can extend LifecycleListener.
	 */
	void onActivated();

	void onDeactivated();

	void onMove(PlayerMove playerMove);

	void onStopped();

	void onStarted();

	void onGameStarted();

	void onGameEnded();

	void onTurnStarted();

	void onTurnEnded();
}
