package org.fenrenex.game.rating;

import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.Variant;

/**
 * Adds 1000000 to the stored rating after every match, whatever the result, and always reports a
 * change. Example: three matches starting from 0 give 3000000. The rating is flagged monotonic
 * with ascending values and is formatted without decimals.
 */
public class MatchCountRating extends RatingSystem {

    public MatchCountRating(Variant variant, int ratingId) {
        super(variant, ratingId, "MatchCount", 0L,
                0L,
                EnumSet.of(RatingDescriptor.Flag.MONOTONIC, RatingDescriptor.Flag.VALUE_ASCENDING), "%.0f", "",
                1);
    }

    @Override
    public boolean applyMatchResult(Rating rating, ContestResult matchResult, List<ContestResult> allGameResults) {
        rating.setRating(rating.getRating() + 1000000L);
        return true;
    }

}
