/*
 * Extends ModelListener, so an implementation can be handed a replacement model through onModel.
 * BaseController then subscribes to the new model, and stop releases those subscriptions.
 */
package org.fenrenex.game.controller.session;

import org.fenrenex.broadcast.Registration;
import org.fenrenex.game.action.Action;
import org.fenrenex.game.action.ModelListener;
import org.fenrenex.game.lifecycle.LifecycleObserver;
import org.fenrenex.game.lifecycle.StageTransitionListener;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;

/**
 * Session-level control of one seat: lifecycle and stage subscriptions, moves, and resume and
 * release.
 */
public interface Controller extends ModelListener {
	
	Registration subscribeLifecycle(LifecycleObserver listener);

	Registration subscribeStages(StageTransitionListener listener);

	void stop();

    /**
     * BaseController rejects moves, resume and release, while LifecycleController passes them to
     * its host.
     */
    void applyMove(Move move);

	void resume();

	void release();

	GameModel getModel();

	int getSeat();

	Action getHost();

}
