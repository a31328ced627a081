/*
 * Transition listener that writes each formatted message to standard error.
 */
package org.fenrenex.statemachine;

public class ConsoleTransitionListener<S extends Enum<S>, E extends Enum<E>> extends AbstractTransitionListener<S, E> {

	public ConsoleTransitionListener(String name) {
		super(name);
	}

	@Override
	protected void log(String msg) {
		System.err.println(msg);
	}

}
