/*
 * Rates a match by comparing team 0's point difference with each non-null entry in others: 2 for a
 * win and 1 for a tie, out of 2 each. The resulting percentage is blended into the rating.
 */
package org.fenrenex.game.rating;

import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.Variant;
import org.fenrenex.game.rating.RatingDescriptor.Flag;

public class AvgMatchDuplicatePctRating extends RatingSystem {
	public final int weight;

	public AvgMatchDuplicatePctRating(Variant variant, int ratingId, int weight, int minimumGames) {
		super(variant, ratingId, "AvgMatchDuplicatePct", 0, 0, EnumSet.noneOf(Flag.class), "%.1f%%", "",
				minimumGames);
		this.weight = weight;
	}

	@Override
	public boolean applyMatchResult(Rating rating, ContestResult result, List<ContestResult> others) {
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
		// Example: two wins give 4 of 4, so 100,000,000, which is 100% scaled by 1,000,000. The
		// weight field acts as the blend cap and handCount, nulls included, as the blend weight.
		applyWeighted(rating, 100 * pointOutcome * 1000000L / games, weight, handCount);
		return true;
	}

}
