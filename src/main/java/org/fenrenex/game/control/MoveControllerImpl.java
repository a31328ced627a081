package org.fenrenex.game.control;

import org.fenrenex.broadcast.Registration;
import org.fenrenex.game.action.Action;
import org.fenrenex.game.controller.GameController;
import org.fenrenex.game.controller.session.Controller;
import org.fenrenex.game.lifecycle.LifecycleListener;
import org.fenrenex.game.move.Move;

/**
 * Whenever the subscribed listener fires, this reads a move from the current
 * {@link MoveProvider} and passes it to the controller.
 */
public class MoveControllerImpl implements GameController {
	private final Controller context;

	private final Registration subscription;

	/**
	 * Creates a new instance and subscribes it to the given
	 * {@link Controller}
	 */
	public MoveControllerImpl(Controller context) {
		this.context = context;
		this.subscription = context.subscribeLifecycle(new LifecycleListener() {
			@Override
			public void onTurn() {
				// The host action must be a MoveProvider while this controller is subscribed, or
				// this cast throws ClassCastException.
				MoveProvider moveProvider = (MoveProvider) currentAction();
				Move move = moveProvider.nextMove();
				// The move is applied in the same callback that fetched it, so one event yields
				// exactly one move.
				context.applyMove(move);
			}
		});
	}

	@Override
	public void execute() {
		// Executing this controller only unsubscribes the listener; later lifecycle events no
		// longer pull moves.
		subscription.unregister();
	}

	/**
	 * Read on every event rather than cached, so a replaced host action is picked up at the next
	 * event.
	 */
	public Action currentAction() {
		return context.getHost();
	}

	@Override
	public Controller getController() {
		return context;
	}
}
