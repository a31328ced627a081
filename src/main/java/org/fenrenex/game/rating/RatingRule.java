package org.fenrenex.game.rating;

import java.util.List;

/**
 * This class defines how a rating is updated after each game.
 */
public interface RatingRule {

    /** Get the rating type. */
    public RatingDescriptor getDescriptor();

    /**
     * Apply the result of a single Game to a rating.
     * 
     * @return true if rating was updated
     */
    public boolean applyGameResult(Rating rating, ContestResult gameResult,
            List<ContestResult> allGameResults);

    /**
     * Apply the result of the entire Match to a rating.
     * 
     * @return true if rating was updated
     */
    public boolean applyMatchResult(Rating rating, ContestResult matchResult,
            List<ContestResult> allGameResults);

}
