package org.fenrenex.game.controller.server;

/**
 * Server controller whose seats can be held and released one by one.
 */
public interface SuspendableServerController extends ServerController {

	/**
	 * Lifts the move suspension of the given seat and activates its turn tracker
	 * again.
	 */
	void resume(int seat);

	/**
	 * Marks the given seat as done; once no seat is left, play advances.
	 */
	void release(int seat);
}
