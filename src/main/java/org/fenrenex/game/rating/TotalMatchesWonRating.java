/*
 * Counts every match in the value, and in the rating only matches won by team 0. Each match adds
 * 1000000 to the value. The rating also gains 1000000 only when comparePoints rates team 0 a WIN
 * over every other team. Example: team 0 beats team 1 but ties team 2, so only the value grows.
 */
package org.fenrenex.game.rating;

import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.Variant;

public class TotalMatchesWonRating extends RatingSystem {

    public TotalMatchesWonRating(Variant variant, int ratingId) {
        super(variant, ratingId, "TotalMatchesWon", 0L,
                0L,
                EnumSet.of(RatingDescriptor.Flag.MONOTONIC, RatingDescriptor.Flag.VALUE_ASCENDING), "%.0f", "",
                1);
    }

    @Override
    public boolean applyMatchResult(Rating rating, ContestResult matchResult, List<ContestResult> allGameResults) {
        rating.setValue(rating.getValue() + 1000000L);
        int teamCount = matchResult.getTeamCount();
        // With a single team the loop does not run, so the rating grows as well.
        for (int i = 1; i < teamCount; i++) {
            if (matchResult.comparePoints(0, i) != Outcome.WIN)
                return true;
        }
        rating.setRating(rating.getRating() + 1000000L);
        return true;
    }

}
