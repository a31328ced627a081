package org.fenrenex.game.rating;

import java.io.Serializable;

/**
 * Interface for competition results.
 */
public interface ContestResult extends Serializable {

	/**
	 * Number of seats with this result
	 */
	int getSeatCount();

	/**
	 * Compares the points of two teams in this result.
	 */
	Outcome comparePoints(int index, int otherIndex);

	/**
	 * Compares the point margins in this against a similar margin in that.
	 */
	Outcome compareDifference(ContestResult result, int seatIndex);

	/**
	 * Antalet lag/märken som är involverade i utfallet.
	 */
	int getTeamCount();

	int getTeamOf(int seat);

	/**
	 * Test whether the current result represents a final or interim evaluation.
	 */
	boolean isFinished();

	/**
	 * Formats one team's points for display.
	 */
	String formatPoints(int team);

	@Override
	String toString();
}
