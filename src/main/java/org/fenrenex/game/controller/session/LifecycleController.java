package org.fenrenex.game.controller.session;

import org.fenrenex.broadcast.Registration;
import org.fenrenex.broadcast.Registrations;
import org.fenrenex.game.action.Action;
import org.fenrenex.game.session.ControllerHost;
import org.fenrenex.game.lifecycle.LifecycleObserver;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.ModelCallback;
import org.fenrenex.game.move.Move;

/**
 * Controller that passes moves, resume and release to a host and reports the
 * activity of a subscribable to the lifecycle observers.
 */
public class LifecycleController extends BaseController {

	private final Registrations subscriptions;

	private final Subscribable activity;

	private final ControllerHost host;

	public LifecycleController(GameModel model, int seat, Action view, Subscribable subscribable, ControllerHost host) {
        super(model, seat, view);
		this.subscriptions = new Registrations();
		this.activity = subscribable;
		this.host = host;

		// The observer is the proxy of all lifecycle subscribers, including ones added after
		// construction.
		final LifecycleObserver observer = currentLifecycle();
		// Turn start and stop of the subscribable are reported as turn events.
		this.subscriptions.addHandle(subscribable.subscribeActivity(new Activatable() {

			@Override
			public void onStart() {
				observer.onTurnStarted();
			}

			@Override
			public void onStop() {
				observer.onTurnEnded();
			}
		}));
	}

	@Override
	public void stop() {
		super.stop();
		// The base subscriptions are released first, then the activity subscription.
		subscriptions.runAndClear();
	}

	/**
	 * Registers a listener that the model calls after each change of stage.
	 */
	public Registration addChangeListener(ModelCallback listener) {
		return getModel().modelHandler(listener);
	}

	@Override
	public void applyMove(Move move) {
		// Moves go to the host instead of the base class, which throws here.
		host.applyMove(move);
	}

	@Override
	public void resume() {
		host.turnStarted();
	}

	@Override
	public void release() {
		host.turnEnded();
	}
}
