/*
 * Base game that registers itself through the public model's gameHandler, keeps the model's stage
 * and applies moves. Each move is executed twice: first against the MoveHost from getMoves() as a
 * rules check, then against this game as its MoveContext. Stage requests from startSession,
 * startMatch and startGame go through setStage. finish writes DONE directly. execute releases the
 * registration made in the constructor.
 */
package org.fenrenex.game;

import org.fenrenex.broadcast.Registrations;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.lifecycle.StageDispatcher;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveContext;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.PlayerOptions;
import org.fenrenex.game.table.TableModel;

/**
 * Abstract base class for game implementations. Allocates seats, moves the
 * model through its stages and applies moves to the model.
 * 
 * @param <M> the model type
 */
public abstract class GameBase<M extends GameModel<?, ?, ?>> extends StageDispatcher implements GameApi<M>, MoveContext {

	private final M model;

	private final Registrations subscriptions;

	public GameBase(M model) {
		this.model = model;
		this.subscriptions = new Registrations();
		this.subscriptions.addHandle(model.getPublicModel().gameHandler(this));
		// A new game starts in DONE and stays there until one of the start methods moves it on.
		finish();
	}

    @Override
	public void execute() {
		// Runs and drops the stored handles, ending the subscription made in the constructor.
		subscriptions.runAndClear();
	}

    @Override
	public M getModel() {
		return model;
	}

    @Override
	public int allocateSeat(PlayerInfo playerInfo, PlayerOptions playerOptions) {
		int currentSeat = 0;

		int preferredSeat = playerOptions.getPreferredSeat();
		TableModel table = model.getPublicModel().getTableModel();
		if (preferredSeat != -1) {
			if (table.getPlayerInfo(preferredSeat) == null) {
				return preferredSeat;
			}
		}

		int n = model.getPrivateModelCount();

		while (currentSeat < n) {
			if (table.getPlayerInfo(currentSeat) == null) {
				return currentSeat;
			}
			++currentSeat;
		}

		throw new RuntimeException("No seat available");
	}

	private void setStage(Stage stage) {
        Stage currentStage = model.getTargetStage();

		// The stored stage becomes Stage.min of the target and requested stage, not the requested
		// stage itself.
		model.setStage(Stage.min(currentStage, stage));
	}

    @Override
	public void startSession() {
		setStage(Stage.SESSION);
	}

	public void startMatch() {
		setStage(Stage.MATCH);
	}

	public void startGame() {
		setStage(Stage.GAME);
	}

    @Override
	public void finish() {
		// Unlike the start methods, this does not take the minimum with the target stage.
		model.setStage(Stage.DONE);
	}

    @Override
	public Stage getStage() {
		return model.getTargetStage();
	}

    @Override
	public MoveResult applyMove(int seat, Move move) {
		// The first run checks the move against the rules, and only a move that passes is run
		// against this game. The result returned comes from the last run made.
		MoveResult result = move.execute(seat, getMoves());

		if (result.isSucceeded()) {
			result = move.execute(seat, this);
			if (result.isSucceeded()) {
				// Only a move that succeeds in both runs becomes the public model's last move.
				model.getPublicModel().setLastMove(new PlayerMove(seat, move, result));
			} else {
				System.err.println("WARNING: ILLEGAL MOVE ACCEPTED BY RULES " + move + ": "
						+ result);
			}
		} else {
			System.err.println("WARNING: ILLEGAL MOVE REJECTED BY RULES " + move + ": "
					+ result);

		}

		return result;
	}

    @Override
    public boolean isSuspended() {
        // Always false here.
        return false;
    }
}
