/*
 * Rating system that averages team 0's points per game. applyGameResult casts the result to
 * BasicContestResult and blends those points in with weight 1. The weight field is passed as the
 * minimum-games cap of the blend.
 */
package org.fenrenex.game.rating;

import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.Variant;
import org.fenrenex.game.rating.RatingDescriptor.Flag;

public class AvgGamePointsRating extends RatingSystem {

	private final int weight;

	public AvgGamePointsRating(Variant variant, int ratingId, int weight, EnumSet<Flag> flags,
			int minimumGames) {
		super(variant, ratingId, "AvgGamePoints", 0, 0, flags, "%.1f", "", minimumGames);
		this.weight = weight;
	}

	@Override
	public boolean applyGameResult(Rating rating, ContestResult result, List<ContestResult> others) {
		BasicContestResult contest = (BasicContestResult) result;
		RatingSystem.applyPoints(rating, contest.getPoints(0), weight);
		return true;
	}

}
