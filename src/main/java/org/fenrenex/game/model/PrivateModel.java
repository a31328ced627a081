/*
 * Per-seat model offering MoveListener and StartStopHandler registration, a dispatch object for
 * each, and the seat's random generator.
 */
package org.fenrenex.game.model;

import org.fenrenex.broadcast.Registration;
import org.fenrenex.game.controller.MoveListener;
import org.fenrenex.game.lifecycle.StartStopHandler;
import org.fenrenex.util.RandomGenerator;

public interface PrivateModel {

	Registration controllerHandler(MoveListener handler);

	Registration lifecycleHandler(StartStopHandler handler);

	MoveListener getController();

	void setRandomGenerator(RandomGenerator randomGenerator);

	StartStopHandler getLifecycle();

	RandomGenerator getRandomGenerator();

}
