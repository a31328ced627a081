/*
 * Base for rating rules. It builds a RatingDescriptor whose type id combines the variant id and
 * the rating id, and it offers static helpers that fold a new result into a Rating as a running
 * average. Both apply methods return false here, meaning no update; subclasses override the ones
 * they handle.
 */
package org.fenrenex.game.rating;

import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.IdBits;
import org.fenrenex.game.Variant;
import org.fenrenex.game.rating.RatingDescriptor.Flag;

public abstract class RatingSystem implements RatingRule {

	private final RatingDescriptor descriptor;

	public RatingSystem(Variant variant, int ratingId, String ratingName, long initialRating, long initialValue,
			EnumSet<Flag> flags, String format, String options, int minimumMatches) {
		long ratingTypeId = IdBits.combine(variant.getId(), ratingId);
		descriptor = new RatingDescriptor(ratingTypeId, variant.toString(), ratingName, initialRating, initialValue,
				flags, format, options, minimumMatches);
	}

	@Override
	public RatingDescriptor getDescriptor() {
		return descriptor;
	}

	public static void applyPoints(Rating rating, long points, int minimumMatches) {
		applyWeighted(rating, points, minimumMatches, 1);
	}

	public static void applyWeighted(Rating rating, long newRating, int minimumMatches, int weight) {
		long prevRating = rating.getRating();
		long prevValue = rating.getValue();
		// Value holds the games played times 1,000,000, so dividing gives the game count; each
		// call adds weight games.
		rating.setRating(blend(prevRating, newRating, prevValue / 1000000L, minimumMatches, weight));
		rating.setValue(prevValue + 1000000L * weight);
	}

	public static long blend(long prevRating, long newRating, long prevGames, int minimumMatches, int weight) {
		if (weight == 0)
			return prevRating;
		long newlyRated;
		// Below the cap, the blend averages over all games played; at or above it, the old rating
		// counts as minimumMatches games. Example with previous rating 60, new rating 100 and
		// weight 1: after 2 games, (120 + 100) / 3 = 73; after 20 games with a cap of 10, 700 / 11
		// = 63.
		if (prevGames < minimumMatches) {
			newlyRated = (prevGames * prevRating + weight * newRating) / (prevGames + weight);
		} else {
			newlyRated = (minimumMatches * prevRating + weight * newRating) / (minimumMatches + weight);
		}
		return newlyRated;

	}

	@Override
	public boolean applyGameResult(Rating rating, ContestResult result, List<ContestResult> others) {
		return false;
	}

	@Override
	public boolean applyMatchResult(Rating rating, ContestResult result, List<ContestResult> others) {
		return false;
	}
}
