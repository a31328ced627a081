/*
 * Formats each transition as one message prefixed with the listener's name and passes it to log,
 * so subclasses choose only where it goes.
 */
package org.fenrenex.statemachine;

public abstract class AbstractTransitionListener<S extends Enum<S>, E extends Enum<E>> implements TransitionListener<S, E> {

	private final String name;

	public AbstractTransitionListener(String name) {
		this.name = name;
	}

	@Override
	public void onTransition(S from, E event, S to) {
		log(name + " - transition from " + from + " to " + to + " on event " + event);
	}

	protected abstract void log(String msg);

}
