package org.fenrenex.game.rating;

import java.util.List;

import org.fenrenex.game.Variant;

/**
 * Passes each single game's result, together with all players' results for that game, to the
 * inherited updateUnbeaten, and returns its answer as whether the rating changed.
 */
public class GameWinStreakRating extends MonotonicRatingSystem {

    public GameWinStreakRating(Variant variant, int ratingId) {
        super(variant, ratingId, "GameWinStreak", true);
    }

    @Override
    public boolean applyGameResult(Rating r, ContestResult gameResult, List<ContestResult> allGameResults) {
        return updateUnbeaten(r, gameResult, allGameResults);
    }

}
