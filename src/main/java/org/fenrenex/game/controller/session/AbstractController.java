package org.fenrenex.game.controller.session;

import org.fenrenex.broadcast.Broadcaster;
import org.fenrenex.broadcast.Registration;
import org.fenrenex.game.controller.MoveListener;
import org.fenrenex.game.session.ControllerHost;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.util.Task;

/**
 * General functionality for controllers of one seat. Subscribers are told when
 * a move is started and when the model reports the result of a move.
 */
public abstract class AbstractController implements ControllerHost, Task {
	private final GameModel<?, ?, ?> model;

	private final int seat;

	private final Registration binding;

	private final Broadcaster<MoveCallback> listeners;

	public AbstractController(GameModel<?, ?, ?> model, int seat) {
		this.model = model;
		this.seat = seat;

		// observe moves in the backing model
		this.binding = model.getPrivateModel(seat).controllerHandler(createMoveListener());
		this.listeners = new Broadcaster<>(MoveCallback.class);
	}

	@Override
	public Registration subscribeMoves(MoveCallback listener) {
		// The returned registration removes the subscriber again.
		return listeners.register(listener);
	}

	void notifyMove(PlayerMove playerMove) {
		MoveCallback proxy = listeners.getProxy();

		// Subscribers are told only the result, not which move it was.
		proxy.onMoveFinished(playerMove.getResult());
	}

	private MoveListener createMoveListener() {
		return new MoveListener() {

			@Override
			public void onMove(PlayerMove playerMove) {
				notifyMove(playerMove);
			}
		};
	}

	@Override
	public void execute() {
		// remove listener from the model
		binding.unregister();
	}

	@Override
	public void applyMove(Move move) {
		// Subscribers hear the start before the move runs, so they see the start before the
		// result.
		listeners.getProxy().onMoveStarted();
		doApplyMove(move);
	}

	@Override
	public int getSeatIndex() {
		return seat;
	}

	@Override
	public GameModel<?, ?, ?> getModel() {
		return model;
	}

	/**
	 * Applies the move; the result arrives later through the model's move listener.
	 */
	protected abstract void doApplyMove(Move move);

}
