package org.fenrenex.game.controller.server;

import org.fenrenex.game.GameApi;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.lifecycle.StageTracker;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.PublicModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.table.TableModel;

/**
 * Extension of the {@link BaseServerController} that adds suspending and
 * resuming of seats.
 */
public abstract class SuspendingServerController<G extends GameApi<M>, M extends GameModel<?, ?, ?>>
		extends BaseServerController<G, M> implements SuspendableServerController {

	/**
	 * Human seats still pending in the current suspension; 0 means none is pending.
	 */
	private int pendingCount;

	/**
	 * Per seat: true once the seat is done or is a robot.
	 */
	private final boolean[] released;

	/**
	 * Per seat: true while moves from that seat are ignored.
	 */
	private final boolean[] moveSuspended;

	private final Stage gameStage;

	public SuspendingServerController(G game) {
		super(game);
		PublicModel publicModel = getModel().getPublicModel();
		publicModel.gameHandler(new StageTracker(SuspendableServerController.class.getSimpleName()));

		int seatCount = getSeatCount();
		released = new boolean[seatCount];
		moveSuspended = new boolean[seatCount];

		gameStage = Stage.GAME;
	}

	@Override
	public void release(int seat) {
		// The guard makes a repeated call for the same seat count only once.
		if (!released[seat]) {
			released[seat] = true;
			pendingCount--;
			if (pendingCount == 0) {
				// the last pending seat is done, advance
				super.nextStage();
				M model = getModel();
				if (model.getTargetStage() != Stage.DONE) {
					advanceStages();
				}

				// and immediately end it
				model.endStage();
				onModelChanged();
			}
		}
	}

	/**
	 * Returns true while seats are still pending. When none are and the current
	 * stage is not beyond the "game" stage, a new suspension is started and true
	 * is returned as well.
	 */
	private boolean tryActivate() {
		if (pendingCount > 0) {
			// no, there is still one active player
			return true;
		} else {
			Stage currentStage = getModel().getStage();
			// Only stages ordered at or before GAME open a new suspension instead of advancing.
			if (currentStage.compareTo(gameStage) <= 0) {
				startSuspension();
				return true;
			}
			return false;
		}

	}

	@Override
	protected void nextStage() {
		// The stage only advances when no seat is pending and no new suspension was started.
		if (!tryActivate()) {
			if (getGame().isSuspended()) {
				suspendSeats();
			}
			super.nextStage();
		}
	}

	private void startSuspension() {
		M model = getModel();
		TableModel table = model.getPublicModel().getTableModel();
		int seatCount = getSeatCount();
		pendingCount = 0;
		for (int i = 0; i < seatCount; i++) {
			// Every seat must be filled here; an empty seat throws NullPointerException.
			PlayerInfo player = table.getPlayerInfo(i);
			if (player.isRobot()) {
				released[i] = true;
			} else {
				released[i] = false;
				pendingCount++;
			}
		}
		model.startStage();
	}

	private void suspendSeats() {
		int seatCount = getSeatCount();
		for (int i = 0; i < seatCount; i++) {
			if (!getModel().getPublicModel().getTableModel().getPlayerInfo(i).isRobot()) {
				suspendSeat(i);
			}
		}
	}

	/**
	 * Deactivates the turn tracker of the given seat and ignores its moves until
	 * the suspension is lifted.
	 */
	protected void suspendSeat(int seat) {
		getModel().getPrivateModel(seat).getLifecycle().stop();
		// Moves from this seat stay ignored until resume(seat) clears the flag.
		moveSuspended[seat] = true;
	}

	/**
	 * Sets whether moves of the given seat are ignored.
	 */
	protected void setMoveSuspended(int seat, boolean suspended) {
		moveSuspended[seat] = suspended;
	}

	@Override
	public void resume(int seat) {
		setMoveSuspended(seat, false);
		getModel().getPrivateModel(seat).getLifecycle().start();
	}

	@Override
	protected void activate(PublicModel publicModel) {
		super.activate(publicModel);
		// After the base activation, starts a suspension if the stage allows it.
		tryActivate();
	}

	@Override
	public MoveResult applyMove(int seat, Move move) {
		// An ignored move returns null instead of a MoveResult, so callers must accept null.
		if (moveSuspended[seat]) {
			System.err.println("WARN: ignoring move " + move + " because player " + seat + " suspended.");
			return null;
		} else {
			return super.applyMove(seat, move);
		}
	}

	@Override
	protected void onModelChanged() {
		// hook for subclass
	}

}
