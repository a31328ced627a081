/*
 * Switches an object on and off; StageTracker implements it to gate transitions.
 */
package org.fenrenex.game.lifecycle;

public interface Activatable {
	void activate();

	void deactivate();
}
