/*
 * Base for rating systems that track an unbeaten run. updateUnbeaten compares seat 0's team with
 * every other team and resets value to 0 on any loss. Otherwise it adds 1,000,000 to value and
 * raises rating to that value when it is higher.
 */
package org.fenrenex.game.rating;

import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.Variant;

/**
 * Superklass för ratingsystem som räknar obrutna sviter utan förlust; värdet är
 * den aktuella sviten och ratingen den längsta.
 */
public abstract class MonotonicRatingSystem extends RatingSystem {

	public MonotonicRatingSystem(Variant variant, int ratingId, String ratingName, boolean doubleValue) {
		super(variant, ratingId, ratingName, 0, 0, EnumSet.of(RatingDescriptor.Flag.MONOTONIC), doubleValue
				? "%.0f (%.0f)" : "%.0f", "", 1);
	}

	protected boolean updateUnbeaten(Rating rating, ContestResult result, List<ContestResult> others) {
		int teamCount = result.getTeamCount();
		int myTeam = result.getTeamOf(0);
		for (int team = 0; team < teamCount; team++) {
			if (team != myTeam) {
				Outcome outcome = result.comparePoints(myTeam, team);
				if (outcome == Outcome.WIN || outcome == Outcome.TIE) {
					continue;
				} else {
					rating.setValue(0);
					return true;
				}
			}
		}
		// Example: value 2,000,000 and rating 5,000,000; a win or tie gives value 3,000,000 and
		// leaves the rating unchanged.
		long value = rating.getValue() + 1000000;
		rating.setValue(value);
		if (value > rating.getRating())
			rating.setRating(value);
		return true;
	}
}
