/*
 * Rates a game by comparing team 0's point difference with each non-null entry in others: 2 for a
 * win and 1 for a tie, out of 2 each. The resulting percentage is blended into the rating.
 */
package org.fenrenex.game.rating;

import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.Variant;
import org.fenrenex.game.rating.RatingDescriptor.Flag;

public class AvgHandDuplicatePctRating extends RatingSystem {
	public final int weight;

	public AvgHandDuplicatePctRating(Variant variant, int ratingId, int weight, int minimumMatches) {
		super(variant, ratingId, "AvgHandDuplicatePct", 0, 0, EnumSet.noneOf(Flag.class), "%.1f%%", "",
				minimumMatches);
		this.weight = weight;
	}

	@Override
	public boolean applyGameResult(Rating rating, ContestResult result, List<ContestResult> others) {
		int handCount = others.size();
		if (handCount == 0)
			return false;
		int games = 0;
		int pointOutcome = 0;
		for (ContestResult handResult : others) {
			if (handResult != null) {
				games += 2;
				switch (result.compareDifference(handResult, 0)) {
				case WIN:
					pointOutcome += 2;
					break;
				case TIE:
					pointOutcome += 1;
					break;
				default:
				}
			}
		}
		if (games == 0)
			return false;
		// Example: a win, a tie and a loss give 3 of 6, so 50,000,000, which is 50% scaled by
		// 1,000,000. The weight field acts as the blend cap and handCount, nulls included, as the
		// blend weight.
		applyWeighted(rating, 100 * pointOutcome * 1000000L / games, weight, handCount);
		return true;
	}

}
