package org.fenrenex.game.rating;

import java.io.Serializable;

/**
 * One rating of a player as the game server sends it: the rating type, the rating, its value and the
 * player's ranking.
 */
public class RatingInfo implements Serializable {

    private static final long serialVersionUID = -3015339360520766383L;

    private long ratingTypeId;

    private long rating;

    private long value;

    private int ranking;

    /**
     * There are no setters: the fields stay 0 unless deserialization writes them.
     */
    public RatingInfo() {
    }

    public long getRatingTypeId() {
        return ratingTypeId;
    }

    public long getRating() {
        return rating;
    }

    public long getValue() {
        return value;
    }

    public int getRanking() {
        return ranking;
    }
}
