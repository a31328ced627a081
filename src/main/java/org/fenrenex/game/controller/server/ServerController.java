/*
 * Contract a session uses to drive a game on the server: allocating seats, applying moves, and
 * starting and stopping play.
 */
package org.fenrenex.game.controller.server;

import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.option.PlayerOptions;
import org.fenrenex.util.Task;

public interface ServerController extends Task {
	
	int getSeat(PlayerInfo player, PlayerOptions options);

	MoveResult applyMove(int seat, Move move);

	void start();

	void stop();
}
