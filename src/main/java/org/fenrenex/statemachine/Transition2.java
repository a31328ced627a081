/*
 * Immutable pair of event and target state. The source state is the map key it is stored under.
 */
package org.fenrenex.statemachine;

class Transition2<S extends Enum<S>, E extends Enum<E>> {

	private final S state;

	private final E event;

	public Transition2(E event, S state) {
		this.state = state;
		this.event = event;
	}

	public S getState() {
		return state;
	}

	public E getEvent() {
		return event;
	}

}
