/*
 * Translates model callbacks for one seat into LifecycleObserver calls. The callbacks are
 * public-model activation, private-model moves, private-model start and stop, and whole-game start
 * and end. Every adapter forwards to the same broadcaster proxy, so each subscriber registered
 * through subscribeLifecycle hears them. onModel moves the subscriptions to a replacement model.
 * stop drops them.
 */
package org.fenrenex.game.controller.session;

import org.fenrenex.broadcast.Broadcaster;
import org.fenrenex.broadcast.Registration;
import org.fenrenex.broadcast.Registrations;
import org.fenrenex.game.action.Action;
import org.fenrenex.game.controller.MoveListener;
import org.fenrenex.game.lifecycle.LifecycleObserver;
import org.fenrenex.game.lifecycle.StageTransitionListener;
import org.fenrenex.game.lifecycle.StartStopHandler;
import org.fenrenex.game.lifecycle.StartStopListener;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.PrivateModel;
import org.fenrenex.game.model.PublicModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.PlayerMove;

/**
 * Controller for one seat that forwards the events of the model to its
 * lifecycle observers. Moves, resume and release are not supported here.
 */
public class BaseController implements Controller {
	/**
	 * Not final because onModel replaces it.
	 */
	private GameModel model;

	private final int seat;

	private final Action view;

	private final Broadcaster<LifecycleObserver> listeners;

	/**
	 * Holds the handles of the four subscriptions on the current model, which are released by
	 * onModel and stop.
	 */
	private final Registrations subscriptions;

	public BaseController(GameModel model, int seat, Action view) {
		this.model = model;
		this.seat = seat;
		this.view = view;
		this.listeners = new Broadcaster<LifecycleObserver>(LifecycleObserver.class);
		this.subscriptions = new Registrations();
		subscribeAll();
	}

	@Override
	public void onModel(GameModel model) {
		// The old model's subscriptions are released first, so the old model no longer calls into
		// this controller after the swap.
		subscriptions.runAndClear();

		this.model = model;

		subscribeAll();
	}

	private void subscribeAll() {
		final LifecycleObserver observer = listeners.getProxy();

		PublicModel publicModel = this.model.getPublicModel();
		PrivateModel privateModel = this.model.getPrivateModel(seat);

		// Fully qualified, because this package has its own Activatable with different method
		// names.
		subscriptions.addHandle(publicModel.stageHandler(new org.fenrenex.game.lifecycle.Activatable() {
			@Override
			public void activate() {
				observer.onActivated();
			}

			@Override
			public void deactivate() {
				observer.onDeactivated();
			}
		}));

		subscriptions.addHandle(privateModel.controllerHandler(new MoveListener() {

			@Override
			public void onMove(PlayerMove playerMove) {
				observer.onMove(playerMove);
			}
		}));

		subscriptions.addHandle(privateModel.lifecycleHandler(new StartStopHandler() {

			@Override
			public void stop() {
				observer.onStopped();
			}

			@Override
			public void start() {
				observer.onStarted();
			}
		}));

		subscriptions.addHandle(this.model.lifecycleHandler(new StartStopListener() {
			@Override
			public void onStart() {
				observer.onGameStarted();
			}

			@Override
			public void onEnd() {
				observer.onGameEnded();
			}
		}));
	}

	/**
	 * Lets subclasses send their own events to the same observers, as LifecycleController does for
	 * turn start and end.
	 */
	protected LifecycleObserver currentLifecycle() {
		return listeners.getProxy();
	}

	@Override
	public Registration subscribeLifecycle(LifecycleObserver listener) {
		return listeners.register(listener);
	}

	@Override
	public Registration subscribeStages(StageTransitionListener listener) {
		// Registered directly on the current model; onModel does not move it to a new model.
		return model.getPublicModel().gameHandler(listener);
	}

	@Override
	public GameModel getModel() {
		return model;
	}

	@Override
	public int getSeat() {
		return seat;
	}

	@Override
	public Action getHost() {
		return view;
	}

	@Override
	public void applyMove(Move move) {
		// Subclasses that accept moves override this, as LifecycleController does.
		throw new UnsupportedOperationException();

	}

	@Override
	public void resume() {
		throw new UnsupportedOperationException();

	}

	@Override
	public void release() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void stop() {
		// Only the model subscriptions are released; observers registered through
		// subscribeLifecycle stay registered.
		subscriptions.runAndClear();
	}
}
