/*
 * Start and stop callbacks that TurnTracker fires as the seat's turn begins and ends.
 */
package org.fenrenex.game.controller.session;

public interface Activatable {

	void onStart();

	void onStop();
}
