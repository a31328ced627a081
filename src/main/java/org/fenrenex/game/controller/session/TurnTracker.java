/*
 * Combines four subscriptions: public-model activation, MOVE stage transitions, move start and
 * finish from the host, and private-model start and stop. These feed activate and deactivate.
 * activate recomputes the turn condition only while inactive and calls onStart when it becomes
 * true. deactivate calls onStop only when leaving the active state. execute releases all four
 * subscriptions.
 */
package org.fenrenex.game.controller.session;

import org.fenrenex.broadcast.Broadcaster;
import org.fenrenex.broadcast.Registration;
import org.fenrenex.broadcast.Registrations;
import org.fenrenex.game.session.ControllerHost;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.lifecycle.StageTransition;
import org.fenrenex.game.lifecycle.StageTransitionListener;
import org.fenrenex.game.lifecycle.StartStopHandler;
import org.fenrenex.game.lifecycle.Transition;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.PrivateModel;
import org.fenrenex.game.model.PublicModel;
import org.fenrenex.game.move.MoveResult;

/**
 * Tracks whether it is the turn of the host's seat: active while the model is
 * in the move stage, the seat may move, no move is being applied and the seat
 * is not paused.
 */
public class TurnTracker implements Subscribable {
	/**
	 * Last computed turn state. Listeners hear onStart and onStop only when it changes.
	 */
	private boolean active;

	/**
	 * True between a move's onMoveStarted and its onMoveFinished.
	 */
	private boolean applying;

	/**
	 * Set by the private model's stop callback and cleared by its start callback.
	 */
	private boolean paused;

	private final ControllerHost host;

	private final Broadcaster<Activatable> listeners;

	private final Registrations subscriptions;

	public TurnTracker(ControllerHost host) {
		this.host = host;

		this.listeners = new Broadcaster<Activatable>(Activatable.class);

		GameModel<?, ?, ?> model = host.getModel();
		PublicModel publicModel = model.getPublicModel();
		int seat = host.getSeatIndex();
		PrivateModel privateModel = model.getPrivateModel(seat);

		// listeners are unregistered in execute()
		this.subscriptions = new Registrations();
		this.subscriptions.addHandle(publicModel.stageHandler(lifecycleActivatable()));
		this.subscriptions.addHandle(publicModel.gameHandler(stageTransitionListener()));
		this.subscriptions.addHandle(host.subscribeMoves(moveCallback()));
		this.subscriptions.addHandle(privateModel.lifecycleHandler(startStopHandler()));

		// trigger setting as correct initial state
		activate();
	}

	@Override
	public Registration subscribeActivity(Activatable listener) {
		Registration registration = listeners.register(listener);
		// A subscriber that comes during the seat's turn hears its start as well.
		if (active) {
			listener.onStart();
		}
		return registration;
	}

	@Override
	public void execute() {
		subscriptions.runAndClear();
	}

	private org.fenrenex.game.lifecycle.Activatable lifecycleActivatable() {
		return new org.fenrenex.game.lifecycle.Activatable() {

			@Override
			public void activate() {
				TurnTracker.this.activate();
			}

			@Override
			public void deactivate() {
				TurnTracker.this.deactivate();
			}
		};
	}

	private StageTransitionListener stageTransitionListener() {
		return new StageTransitionListener() {
			@Override
			public void onTransition(StageTransition stageTransition) {
				// Transitions of other stages are ignored, and any transition of MOVE other than
				// START ends the turn.
				if (stageTransition.getStage() == Stage.MOVE) {
					if (stageTransition.getTransition() == Transition.START) {
						activate();
					} else {
						deactivate();
					}
				}
			}
		};
	}

	private MoveCallback moveCallback() {
		return new MoveCallback() {

			@Override
			public void onMoveFinished(MoveResult result) {
				// Only clears the flag. The seat becomes active again only when another trigger
				// calls activate, such as a stage change or a start of the private model.
				setApplying(false);
			}

			@Override
			public void onMoveStarted() {
				// The flag is set before deactivate, so any activate call during the move computes
				// false.
				setApplying(true);
				deactivate();
			}

		};
	}

	private StartStopHandler startStopHandler() {
		return new StartStopHandler() {

			@Override
			public void start() {
				setPaused(false);
			}

			@Override
			public void stop() {
				setPaused(true);
			}

		};
	}

	/**
	 * Unpausing only tries to activate, which still checks every other condition.
	 */
	void setPaused(boolean paused) {
		this.paused = paused;
		if (paused) {
			deactivate();
		} else {
			activate();
		}
	}

	void setApplying(boolean applying) {
		// move start and move result must alternate
		assert this.applying != applying;
		this.applying = applying;
	}

	/**
	 * Does nothing while already active, even if the conditions no longer hold; only deactivate
	 * clears the state. Example: stage MOVE, public model active and the seat's turn, but paused
	 * is true, so the state stays false and no onStart is sent.
	 */
	void activate() {
		if (!active) {
			GameModel<?, ?, ?> model = host.getModel();
			int seat = host.getSeatIndex();

			PublicModel publicModel = model.getPublicModel();
			active = !applying && !paused && publicModel.isActive()
					&& publicModel.getStage() == Stage.MOVE && model.isTurn(seat);

			if(active) {
				listeners.getProxy().onStart();
			}
		}
	}

	/**
	 * Leaves applying and paused untouched.
	 */
	void deactivate() {
		if (active) {
			active = false;

			listeners.getProxy().onStop();
		}
	}

}
