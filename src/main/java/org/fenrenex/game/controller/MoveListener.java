/*
 * Called with each move made, together with its seat and result.
 */
package org.fenrenex.game.controller;

import org.fenrenex.game.move.PlayerMove;

public interface MoveListener {
	void onMove(PlayerMove playerMove);
}
