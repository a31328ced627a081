package org.fenrenex.game.option;

/**
 * Helt generella spelargumeneter som skickas till spelet.
 */
public interface PlayerOptions extends Options {

	/**
	 * Returns -1 when no seat is preferred.
	 */
	int getPreferredSeat();

}
