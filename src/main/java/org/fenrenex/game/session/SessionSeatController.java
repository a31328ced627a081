package org.fenrenex.game.session;

import org.fenrenex.game.controller.session.AbstractController;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;

/**
 * Controller for a seat of this session that passes its calls on to the
 * session's executor.
 */
public class SessionSeatController extends AbstractController {

	private final MatchSession session;

	public SessionSeatController(MatchSession session, GameModel<?, ?, ?> model, int seatIndex) {
		super(model, seatIndex);
		this.session = session;
	}

	/**
	 * Each call only queues work on the session's executor and returns before it runs.
	 */
	@Override
	public void doApplyMove(Move move) {
		session.enqueueMove(getSeatIndex(), move);
	}

	@Override
	public void turnStarted() {
		session.enqueueResume(getSeatIndex());
	}

	@Override
	public void turnEnded() {
		session.enqueueRelease(getSeatIndex());
	}
}
