/*
 * Keeps rating descriptors grouped by rating key and one rule per rating type id, and turns a
 * player's match result into rating updates. Rules are registered first, and registering a rule
 * also registers its descriptor. updateRatings loads the player's ratings for a type, creating
 * them if needed. It then runs each game of the match, and after that the whole match, through the
 * rule registered for each rating. Finally it hands the changed ratings to the subclass's
 * saveRatings. createSerializer stands apart from both registries.
 */
package org.fenrenex.game.rating;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.fenrenex.account.Principal;
import org.fenrenex.game.IdBits;
import org.fenrenex.game.move.MoveFailed;
import org.fenrenex.game.move.MoveSucceeded;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.json.JsonSerializer;
import org.fenrenex.match.Match;
import org.fenrenex.match.MatchResult;
import org.fenrenex.util.SoftwareVersion;

public abstract class AbstractRatingSystem implements RatingSystem2 {

    /**
     * Descriptors grouped by rating key. getDescriptors makes a key's list on its first lookup, so
     * looking up an unknown key through it leaves an empty list behind.
     */
    private final Map<Long, List<RatingDescriptor>> descriptorsByKey;

    /**
     * Rules keyed by rating type id. applyGameResult and applyMatchResult find a rating's rule
     * here by the key that rating has in the ratings map.
     */
    private final Map<Long, RatingRule> rulesByKey;

    /**
     * Builds a serializer restricted to the classes under tableName and the listed classes and
     * packages; any other type is refused on both serialize and deserialize.
     */
    public static JsonSerializer createSerializer(String tableName) {
        JsonSerializer serializer = new JsonSerializer(tableName);

        serializer.setRestrictSerialize(true);
        serializer.setRestrictDeserialize(true);

        serializer.allowClass(MatchResult.class);
        serializer.allowClass(PlayerMove.class);
        serializer.allowClass(MoveSucceeded.class);
        serializer.allowClass(MoveFailed.class);

        serializer.allowClass(SoftwareVersion.class);

        // java.lang and java.util are allowed whole, so strings, boxed numbers and collections
        // inside the allowed classes can pass both directions.
        serializer.allowPackage(Package.getPackage("java.lang"));
        serializer.allowPackage(Package.getPackage("java.util"));

        serializer.allowPackage(Package.getPackage("org.fenrenex.card"));

        return serializer;
    }

    public AbstractRatingSystem() {
        this.descriptorsByKey = new HashMap<Long, List<RatingDescriptor>>();
        this.rulesByKey = new HashMap<Long, RatingRule>();
    }

    /**
     * Clears the low word of the id with IdBits to get the group key, then scans that group for an
     * exact type id. An unknown group returns null without adding an empty list.
     */
    public RatingDescriptor findDescriptor(long ratingTypeId) {
        long ratingKey = IdBits.clearLowWord(ratingTypeId);
        List<RatingDescriptor> list = descriptorsByKey.get(ratingKey);
        if (list == null)
            return null;

        for (RatingDescriptor descriptor : list) {
            if (descriptor.getRatingTypeId() == ratingTypeId)
                return descriptor;
        }

        return null;
    }

    /**
     * The descriptor is registered first, so an equal descriptor already present throws before the
     * rule map changes. A different descriptor with the same type id reaches the assert, which
     * only acts when assertions are enabled; otherwise the new rule replaces the old one.
     */
    public void registerRule(RatingRule rule) {
        RatingDescriptor descriptor = rule.getDescriptor();
        registerDescriptor(descriptor);
        long ratingTypeId = descriptor.getRatingTypeId();
        assert !rulesByKey.containsKey(ratingTypeId);
        rulesByKey.put(ratingTypeId, rule);
    }

    /**
     * Duplicates are found with List.contains, so by the descriptor's equals. The group list comes
     * from getDescriptors and is created on first use.
     */
    public void registerDescriptor(RatingDescriptor descriptor) {
        List<RatingDescriptor> list = getDescriptors(descriptor.getRatingKey());
        if (list.contains(descriptor))
            throw new RuntimeException("Already registered: " + descriptor);

        list.add(descriptor);
    }

    /**
     * Collects changes into a set, so a rating changed by several games and by the match is saved
     * and returned once. Example: in a two-game match where the rule changes a rating in both
     * games and the match, that rating appears three times in the list but once in the set.
     * saveRatings gets the person's numeric id.
     */
    @Override
    public Set<Rating> updateRatings(long ratingType, Principal personId,
            MatchResult result,
            List<MatchResult> allGameResults) {
        Map<Long, Rating> map = getRatings(ratingType, personId, true);
        Set<Rating> updates = new HashSet<Rating>();

        updates.addAll(applyResultToRatings(ratingType, map, result, allGameResults));

        saveRatings(personId.getId(), ratingType, updates);

        return updates;
    }

    /**
     * Games are applied in order from game 0, then the match result, all to the same rating
     * objects. The match rule therefore sees ratings already changed by the games. With a game
     * count of zero only the match is applied.
     */
    public List<Rating> applyResultToRatings(long ratingType, Map<Long, Rating> ratingsByType,
            MatchResult result,
            List<MatchResult> allResults) {

        ArrayList<Rating> updates = new ArrayList<Rating>();

        int gameCount = result.getGameCount();
        for (int gameNo = 0; gameNo < gameCount; gameNo++) {
            // For game n, the results of all players come from Match.getGameResults(allResults,
            // n); for the match they come from Match.getFinalResults.
            List<ContestResult> allGameResults = Match.getGameResults(allResults, gameNo);
            applyGameResult(ratingType, ratingsByType, result.getGameResult(gameNo), allGameResults,
                    updates);
        }
        applyMatchResult(ratingType, ratingsByType, result.getMatchResult(),
                Match.getFinalResults(allResults), updates);

        return updates;
    }

    /**
     * Only ratings whose key has a registered rule, and whose rule reports a change, are appended
     * to updates. The list is added to, never cleared.
     */
    protected void applyGameResult(long ratingType, Map<Long, Rating> ratingsByType,
            ContestResult result,
            List<ContestResult> allGameResults, List<Rating> updates) {
        for (Map.Entry<Long, Rating> entry : ratingsByType.entrySet()) {
            RatingRule rule = rulesByKey.get(entry.getKey());
            Rating rating = entry.getValue();
            if (rule != null && rule.applyGameResult(rating, result, allGameResults))
                updates.add(rating);
        }
    }

    /**
     * Same walk as applyGameResult, but it passes the whole-match result to each rule's
     * applyMatchResult.
     */
    protected void applyMatchResult(long ratingType, Map<Long, Rating> ratingsByType,
            ContestResult result,
            List<ContestResult> allGameResults, List<Rating> updates) {
        for (Map.Entry<Long, Rating> entry : ratingsByType.entrySet()) {
            RatingRule rule = rulesByKey.get(entry.getKey());
            Rating rating = entry.getValue();
            if (rule != null && rule.applyMatchResult(rating, result, allGameResults))
                updates.add(rating);
        }
    }

    /**
     * Returns the list held in the map, so adding to it, as registerDescriptor does, changes the
     * registry.
     */
    @Override
    public List<RatingDescriptor> getDescriptors(long ratingKey) {
        List<RatingDescriptor> list = descriptorsByKey.get(ratingKey);
        if (list == null) {
            list = new ArrayList<RatingDescriptor>();
            descriptorsByKey.put(ratingKey, list);
        }

        return list;
    }

    @Override
    public RatingDescriptor getDescriptor(long ratingTypeId) {
        // Takes the group key from IdBits.stripLowWord and goes through getDescriptors, so an
        // unknown group gets an empty list added before null is returned.
        long ratingKey = IdBits.stripLowWord(ratingTypeId);
        for (RatingDescriptor descriptor : getDescriptors(ratingKey)) {
            if (descriptor.getRatingTypeId() == ratingTypeId)
                return descriptor;
        }

        return null;
    }

    /**
     * Returns the map's live key view. It also holds keys that only gained an empty list through a
     * lookup.
     */
    @Override
    public Set<Long> getKeys() {
        return descriptorsByKey.keySet();
    }

    /**
     * Empties both registries. Rules and descriptors must be registered again before any update
     * finds a rule.
     */
    protected void clear() {
        descriptorsByKey.clear();
        rulesByKey.clear();
    }

    /**
     * Called once per updateRatings with the deduplicated changed ratings. The collection is empty
     * when no rule reported a change.
     */
    protected abstract void saveRatings(int personId, long ratingType,
            Collection<Rating> updates);

}
