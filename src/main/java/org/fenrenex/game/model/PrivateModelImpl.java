/*
 * Serializable PrivateModel that keeps two transient broadcasters, one for MoveListener and one
 * for StartStopHandler, plus the seat's RandomGenerator. Registration goes through
 * controllerHandler and lifecycleHandler, and getController and getLifecycle return the matching
 * broadcaster's proxy rather than any single listener. Only the generator survives serialization;
 * readObject recreates both broadcasters empty.
 */
package org.fenrenex.game.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.fenrenex.broadcast.Broadcaster;
import org.fenrenex.broadcast.Registration;
import org.fenrenex.game.controller.MoveListener;
import org.fenrenex.game.lifecycle.StartStopHandler;
import org.fenrenex.util.RandomGenerator;

public class PrivateModelImpl implements Serializable, PrivateModel
{
	private static final long serialVersionUID = -1964497870610558251L;

	private transient Broadcaster<MoveListener> controllerHandlers;
	private transient Broadcaster<StartStopHandler> lifecycleHandlers;
	private RandomGenerator randomGenerator;

	public PrivateModelImpl() {
		initHandlers();
	}

	private void initHandlers() {
		controllerHandlers = new Broadcaster<>(MoveListener.class);
		lifecycleHandlers = new Broadcaster<>(StartStopHandler.class);
	}

	/**
	 * Needed because the transient broadcasters come back null after defaultReadObject; listeners
	 * registered before serialization must register again.
	 */
	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();
		initHandlers();
	}

	@Override
	public Registration controllerHandler(MoveListener handler) {
		return controllerHandlers.register(handler);
	}

	@Override
	public MoveListener getController() {
		// Returns the broadcaster's proxy, the same object pattern GameModelImpl uses to fire
		// onChange, onStart and onEnd.
		return controllerHandlers.getProxy();
	}

	@Override
	public Registration lifecycleHandler(StartStopHandler handler) {
		return lifecycleHandlers.register(handler);
	}

	@Override
	public StartStopHandler getLifecycle() {
		return lifecycleHandlers.getProxy();
	}

	@Override
	public RandomGenerator getRandomGenerator() {
		return randomGenerator;
	}

	@Override
	public void setRandomGenerator(RandomGenerator randomGenerator) {
		this.randomGenerator = randomGenerator;
	}
	
	@Override
	public String toString()
	{
		return "PrivateModelImpl[randomGenerator=" + randomGenerator + "]";
	}	
	
}
