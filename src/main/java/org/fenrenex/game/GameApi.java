/*
 * Contract for driving one game. Seats are allocated to joining players, moves are applied on
 * behalf of a seat, and the stage is moved from session start through to finish.
 */
package org.fenrenex.game;

import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.option.PlayerOptions;
import org.fenrenex.util.Task;

/**
 * Internal API of a game implementation.
 * 
 * @param <M> the model type
 */
public interface GameApi<M extends GameModel<?, ?, ?>> extends Task {
	int allocateSeat(PlayerInfo playerInfo, PlayerOptions playerOptions);

	M getModel();

	/**
	 * Returns the result of the move made by the given seat.
	 */
	MoveResult applyMove(int seat, Move move);

	void startSession();

	void finish();

	MoveHost getMoves();

	Stage getStage();

    boolean isSuspended();
}
