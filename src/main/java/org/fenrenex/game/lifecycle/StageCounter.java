/*
 * Read and write access to the per-stage counts from match down to move; StageCounterImpl stores
 * them as plain ints without checks.
 */
package org.fenrenex.game.lifecycle;

/**
 * Counters for the stages of a session
 */
public interface StageCounter {
	int getMoveCount();

	void setMoveCount(int moveCount);

	int getTurnCount();

	void setTurnCount(int turnCount);

	int getRoundCount();

	void setRoundCount(int roundCount);

	int getGameCount();

	void setGameCount(int gameCount);

	int getMatchCount();

	void setMatchCount(int matchCount);
}
