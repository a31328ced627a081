/*
 * Holds one user's standing in one rating type as two longs, rating and value, which rating
 * systems update in place. In RatingSystem.applyWeighted, value counts games in units of 1,000,000
 * and rating is the blended average; in MonotonicRatingSystem, value is the current run and rating
 * is the longest run.
 */
package org.fenrenex.game.rating;

import java.io.Serializable;

/**
 * Användarens rating inom en given ratingtyp.
 */
public class Rating implements Serializable {

    /** UID for serialization */
	private static final long serialVersionUID = 6185254768955538774L;

	/** Ratingens id */
	private final int ratingId;

	/** Användarens id */
	private final int userId;

	/** Ratingtypens id */
	private final long ratingTypeId;

	/** Användarens rating */
	private long rating;

	/** Ratingens värde */
	private long value;

	/**
	 * Rating and value start at zero.
	 */
	public Rating(int ratingId, int userId, long ratingTypeId) {
		this.ratingId = ratingId;
		this.userId = userId;
		this.ratingTypeId = ratingTypeId;
	}

	public int getId() {
		return ratingId;
	}

	public int getUserId() {
		return userId;
	}

	public long getRatingTypeId() {
		return ratingTypeId;
	}

	public long getRating() {
		return rating;
	}

	public void setRating(long rating) {
		this.rating = rating;
	}

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "Rating[id="+ ratingId + ",userId=" + userId + ",type=" + ratingTypeId + ",rating=" + rating + ",value=" + value + "]";
	}
}
