package org.fenrenex.game.lifecycle;

/**
 * Callbacks for the start and the end of something.
 */
public interface StartStopListener {
	void onStart();

	void onEnd();
}
