package org.fenrenex.game.rating;

/**
 * A player's result in a contest (a game or a match), with the player's id and name.
 */
public class PlayerContestResult {

    private final int userId;

    private final String name;

    private final ContestResult contestResult;

    /**
     * Stored as given, without checks. The fields are final, so the object never changes after
     * this.
     */
    public PlayerContestResult(int userId, String name, ContestResult contestResult) {
        this.userId = userId;
        this.name = name;
        this.contestResult = contestResult;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public ContestResult getContestResult() {
        return contestResult;
    }
}
