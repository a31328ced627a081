package org.fenrenex.game.rating;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A player's public profile as the game server sends it: when the account was created, on how many
 * days the player logged in, the display name and the player's ratings.
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 4022707143582317655L;

    private Date creation;

    private int loginDays;

    private String displayName;

    private List<RatingInfo> ratings;

    /**
     * There are no setters: creation, displayName and ratings stay null and loginDays 0 unless
     * deserialization writes them.
     */
    public UserInfo() {
    }

    public Date getCreation() {
        return creation;
    }

    public int getLoginDays() {
        return loginDays;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Returns the list itself, so any change to it changes this object.
     */
    public List<RatingInfo> getRatings() {
        return ratings;
    }
}
