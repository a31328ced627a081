/*
 * Holds the stage counts in int fields that start at zero; the setters store any value as given,
 * and no method here increments them.
 */
package org.fenrenex.game.lifecycle;

import java.io.Serializable;

/**
 * Implementation of {@link StageCounter}.
 */
public class StageCounterImpl implements Serializable, StageCounter {
	/**
	 * Fixed version id, so serialized counters stay readable while the field layout is unchanged.
	 */
	private static final long serialVersionUID = 8032155019612096230L;

	private int sessionCount;

	private int matchCount;

	private int gameCount;

	private int roundCount;

	private int turnCount;

	private int moveCount;

	@Override
	public int getMatchCount() {
		return matchCount;
	}

	@Override
	public int getGameCount() {
		return gameCount;
	}

	@Override
	public int getRoundCount() {
		return roundCount;
	}

	@Override
	public int getTurnCount() {
		return turnCount;
	}

	@Override
	public int getMoveCount() {
		return moveCount;
	}

	@Override
	public void setMatchCount(int matchCount) {
		this.matchCount = matchCount;
	}

	@Override
	public void setGameCount(int gameCount) {
		this.gameCount = gameCount;
	}

	@Override
	public void setRoundCount(int roundCount) {
		this.roundCount = roundCount;
	}

	@Override
	public void setTurnCount(int turnCount) {
		this.turnCount = turnCount;
	}

	@Override
	public void setMoveCount(int moveCount) {
		this.moveCount = moveCount;
	}

	@Override
	public String toString() {
		// Produces a one-line summary such as
		// StageCounter[session=0,match=1,game=2,round=0,turn=3,move=0].
		return "StageCounter[session=" + sessionCount + ",match=" + matchCount
				+ ",game=" + gameCount + ",round=" + roundCount + ",turn="
				+ turnCount + ",move=" + moveCount + "]";
	}
}
