package org.fenrenex.game.lifecycle;

import org.fenrenex.game.move.PlayerMove;

/**
 * Adapter of {@link LifecycleObserver} with empty methods. The start of the seat's turn fires
 * {@link #onTurn()} and then {@link #onUpdate()}; the table's deactivation fires
 * {@link #onSuspend()}.
 */
public abstract class LifecycleListener implements LifecycleObserver {

	/**
	 * Called when the seat's turn starts: the seat may move now.
	 */
	public void onTurn() {
	}

	/**
	 * Called after {@link #onTurn()} when the seat's turn starts, to bring views up to date.
	 */
	public void onUpdate() {
	}

	/**
	 * Called when the table is deactivated while the seat is in play.
	 */
	public void onSuspend() {
	}

	@Override
	public void onActivated() {
	}

	@Override
	public void onDeactivated() {
		// Subclasses see deactivation only through onSuspend.
		onSuspend();
	}

	@Override
	public void onMove(PlayerMove playerMove) {
	}

	@Override
	public void onStopped() {
	}

	@Override
	public void onStarted() {
	}

	@Override
	public void onGameStarted() {
	}

	@Override
	public void onGameEnded() {
	}

	@Override
	public void onTurnStarted() {
		// onTurn runs before onUpdate, so views are brought up to date after the seat has been
		// told it may move.
		onTurn();
		onUpdate();
	}

	@Override
	public void onTurnEnded() {
	}
}
