package org.fenrenex.game.rating;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.fenrenex.account.Principal;
import org.fenrenex.match.MatchResult;

/**
 * Gives access to players' ratings grouped by rating key, where one key holds several subratings
 * keyed by rating type id.
 */
public interface RatingSystem2 {

    /** Get a map of subratings for a particular rating category. */
    public Map<Long, Integer> getRatingLevels(long ratingKey, Principal playerId);

    /** Get a map of raw subratings for a particular rating category. */
    public Map<Long, Rating> getRatings(long ratingKey, Principal playerId, boolean createIfNeeded);

    /** Get a collection of all rating keys. */
    public Set<Long> getKeys();

    /**
     * Update a player's rating.
     * 
     * @param ratingKey     A key indicating the type of rating to update.
     * @param playerId
     * @param matchResult
     * @param allGameResults
     */
    public Set<Rating> updateRatings(long ratingKey, Principal playerId, MatchResult matchResult, List<MatchResult> allGameResults);

    /** Get the rating level for a particular rating. */
    public int getRatingLevel(long ratingTypeId, Principal playerId);

    /**
     * Descriptors of all subratings for one rating key.
     */
    public List<RatingDescriptor> getDescriptors(long ratingKey);

    /**
     * Returns null when no descriptor has exactly this rating type id.
     */
    RatingDescriptor getDescriptor(long ratingTypeId);

}
