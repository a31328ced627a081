package org.fenrenex.game.rating;

import java.util.List;

import org.fenrenex.game.Variant;

/**
 * Passes each whole-match result, with the final results list, to the inherited updateUnbeaten,
 * and returns its answer as whether the rating changed. Single games are left to the superclass.
 */
public class MatchWinStreakRating extends MonotonicRatingSystem {

    public MatchWinStreakRating(Variant variant, int ratingId) {
        super(variant, ratingId, "MatchWinStreak", true);
    }

    @Override
    public boolean applyMatchResult(Rating r, ContestResult matchResult, List<ContestResult> allGameResults) {
        return updateUnbeaten(r, matchResult, allGameResults);
    }

}
