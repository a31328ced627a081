/*
 * Called with the old state, event and new state of each transition.
 */
package org.fenrenex.statemachine;

public interface TransitionListener<S extends Enum<S>, E extends Enum<E>> {

	public void onTransition(S from, E event, S to);

}
