/*
 * Keeps per-user ratings and match counts in two nested hash maps, which ratingsFor and countsFor
 * create lazily, and answers the rating-system queries from them. New ratings take ids from
 * nextRatingId, which storeRating raises past any id it sees, so loaded and created ratings do not
 * collide. getRatings and getRatingLevels return the live inner maps, so edits by callers change
 * the store. copyRatings clears everything and rebuilds one user's ratings from another rating
 * system.
 */
package org.fenrenex.gamestore.client;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.fenrenex.account.Principal;
import org.fenrenex.game.IdBits;
import org.fenrenex.game.rating.AbstractRatingSystem;
import org.fenrenex.game.rating.Rating;
import org.fenrenex.game.rating.RatingDescriptor;
import org.fenrenex.game.rating.RatingSystem2;

/**
 * A trivial implementation of the rating system API that just keeps
 * everything in memory.
 */
public class MemoryRatingStore extends AbstractRatingSystem {

    /**
     * Next id for a new rating; clear does not reset it, so ids keep growing across copies.
     */
    private int nextRatingId = 1;

    private boolean strict;

    /**
     * Both maps are keyed by user id, then by rating type id.
     */
    private final Map<Integer, Map<Long, Rating>> ratingsByUser;

    private final Map<Integer, Map<Long, Integer>> countsByUser;
    
    /**
     * Creates the rating database.
     */
    public MemoryRatingStore(boolean strict) {
        this.strict = strict;

        this.ratingsByUser = new HashMap<Integer, Map<Long, Rating>>();
        this.countsByUser = new HashMap<Integer, Map<Long, Integer>>();
    }

    /**
     * Creates and registers an empty map on first access, so even a read-only lookup adds the user
     * to getUserIds.
     */
    protected Map<Long, Rating> ratingsFor(int userId) {
        Map<Long, Rating> ratings = ratingsByUser.get(userId);
        if (ratings == null) {
            ratings = new HashMap<Long, Rating>();
            ratingsByUser.put(userId, ratings);
        }
        return ratings;
    }

    protected Map<Long, Integer> countsFor(int userId) {
        Map<Long, Integer> counts = countsByUser.get(userId);
        if (counts == null) {
            counts = new HashMap<Long, Integer>();
            countsByUser.put(userId, counts);
        }
        return counts;
    }

    @Override
    protected void saveRatings(int userId, long key, Collection<Rating> ratings) {
        Map<Long, Rating> map = ratingsFor(userId);

        for (Rating rating : ratings) {
            // The assert is checked only when assertions are enabled; otherwise a mismatched
            // rating is filed under the given user.
            assert rating.getUserId() == userId;
            // A rating replaces any earlier one of the same type for this user.
            map.put(rating.getRatingTypeId(), rating);
        }
    }

    @Override
    public Map<Long, Rating> getRatings(long key, Principal principal,
            boolean create) {
        int userId = principal.getId();
        return fillRatings(key, userId, create);
    }

    private Map<Long, Rating> fillRatings(long key, int userId, boolean create) {
        Map<Long, Rating> ratings = ratingsFor(userId);
        // Nothing from the loop is collected because createRating stores each new rating into this
        // same map; with create true the returned map gains one entry per missing descriptor type,
        // and with false it is returned unchanged.
        for (RatingDescriptor descriptor : getDescriptors(key)) {
            Rating rating = ratings.get(descriptor.getRatingTypeId());
            if (rating == null && create) {
                rating = createRating(userId, descriptor);
            }
        }
        return ratings;
    }

    private Rating createRating(int userId, RatingDescriptor descriptor) {
        long ratingTypeId = descriptor.getRatingTypeId();
        long ratingValue = descriptor.getInitialRating();
        long internalValue = descriptor.getInitialValue();

        // Post-increment: the rating takes the current id and the counter moves on, e.g. id 5 is
        // used and the next is 6.
        Rating rating = new Rating(nextRatingId++, userId, ratingTypeId);
        rating.setRating(ratingValue);
        rating.setValue(internalValue);

        storeRating(rating);
        return rating;
    }

    protected void storeRating(Rating rating) {
        ratingsFor(rating.getUserId()).put(rating.getRatingTypeId(), rating);
        // Raising the counter to id + 1 keeps later ids unique after loading; e.g. storing id 40
        // when the counter is 3 makes it 41, while then storing id 2 leaves it at 41.
        nextRatingId = Math.max(rating.getId() + 1, nextRatingId);
    }

    public void updateRating(int userId, RatingDescriptor descriptor,
            long ratingValue, long internalValue, int numMatches) {
        Map<Long, Rating> ratings = ratingsFor(userId);
        assert descriptor != null;
        long ratingTypeId = descriptor.getRatingTypeId();
        Rating rating = ratings.get(ratingTypeId);
        if (rating == null) {
            rating = createRating(userId, descriptor);
        }
        rating.setRating(ratingValue);
        rating.setValue(internalValue);

        Map<Long, Integer> counts = countsFor(userId);
        // A zero or negative match count drops the entry instead of storing it.
        if (numMatches <= 0)
            counts.remove(ratingTypeId);
        else
            counts.put(ratingTypeId, numMatches);
    }

    public Set<Integer> getUserIds() {
        // Live key set, which also includes users whose map is empty only because of an earlier
        // lookup.
        return ratingsByUser.keySet();
    }

    @Override
    public void clear() {
        ratingsByUser.clear();
        countsByUser.clear();
        super.clear();
    }

    @Override
    public Map<Long, Integer> getRatingLevels(long key, Principal principal) {
        int userId = principal.getId();
        return countsFor(userId);
    }

    /**
     * Replace the content of this rating manager with the ratings
     * in this account.
     */
    public void copyRatings(RatingSystem2 source, Principal target) {
        // This also calls the superclass clear, so anything it holds is reset before copying.
        clear();
        int userId = target.getId();
        for (Long key : source.getKeys()) {
            Map<Long, Rating> ratings = ratingsFor(userId);
            // The target principal is used both to read from the source and as the local user id.
            Map<Long, Rating> sratings = source.getRatings(key.longValue(), target, false);
            Map<Long, Integer> scounts = source.getRatingLevels(key.longValue(), target);
            Map<Long, Integer> counts = countsFor(userId);
            for (Map.Entry<Long, Rating> entry : sratings.entrySet()) {
                long ratingtype = entry.getKey().longValue();
                Rating srating = entry.getValue();
                Rating rating = ratings.get(ratingtype);
                if (rating == null) {
                    // Created directly rather than through storeRating, so only the post-increment
                    // advances the counter.
                    rating = new Rating(nextRatingId++, userId, ratingtype);
                    ratings.put(ratingtype, rating);
                }
                rating.setRating(srating.getRating());
                rating.setValue(srating.getValue());
                Integer count = scounts.get(ratingtype);
                // A type without a count in the source loses any local count.
                if (count == null)
                    counts.remove(ratingtype);
                else
                    counts.put(ratingtype, count);
            }
        }
    }

    @Override
    public int getRatingLevel(long key, Principal account) {
        int userId = account.getId();
        Map<Long, Rating> ratings = ratingsByUser.get(userId);
        if (ratings == null)
            return 0;
        // Looks up the single rating stored under the id IdBits.combine builds from the key and
        // 999; a missing user map or rating gives 0.
        long ratingId = IdBits.combine(key, 999);
        Rating rating = ratings.get(ratingId);
        if (rating == null)
            return 0;
        // Integer division truncates, e.g. a rating of 25,300,000 gives 25.
        return (int) (rating.getRating() / 1000000);
    }

}
