/*
 * Seat-side contract: subscribe to move start and finish, submit moves, and mark the turn as
 * started or ended.
 */
package org.fenrenex.game.controller.session;

import org.fenrenex.broadcast.Registration;
import org.fenrenex.game.move.Move;
import org.fenrenex.util.Task;

public interface PlayerController extends Task {

	public Registration subscribeMoves(MoveCallback listener);

	public void applyMove(Move move);

	public void turnStarted();

	public void turnEnded();
}
