package org.fenrenex.match;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.json.JsonSerializer;

/**
 * The results of a user for one match, consisting of a series of games, possibly with
 * a final match result
 */
public class MatchResult implements Serializable, Cloneable {

    /**
     * Changing this value makes Java serialization reject results that were serialized earlier.
     */
    private static final long serialVersionUID = -1603165470354872265L;

    /** ID of the match */
    private int matchId;

    /** ID of the user */
    private int userId;

    /** User name */
    private String userName;

    /** Result of match - might be null if match is not finished */
    private ContestResult matchResult;

    /** The game results, one for every game in the match */
    private List<ContestResult> gameResults;

    /** Game moves, parallel to game results */
    private List<List<PlayerMove>> gameMoves;

    /** Time the match was completed */
    private Date completedAt;

    /**
     * Starts with empty game lists and a null match result.
     */
    public MatchResult(int matchId, int userId) {
        super();
        this.matchId = matchId;
        this.userId = userId;
        gameResults = new ArrayList<ContestResult>();
        gameMoves = new ArrayList<List<PlayerMove>>();
    }

    /**
     * Leaves the game lists null. getGameCount, getGameResult, addGameResult and isValid need them
     * set.
     */
    public MatchResult() {}

    /**
     * Object.clone is shallow, so the clone shares gameResults and gameMoves with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public ContestResult getMatchResult() {
        return matchResult;
    }

    public void setMatchResult(ContestResult matchResult) {
        this.matchResult = matchResult;
    }

    public Date getCompletedAt() {
        return completedAt;
    }

    public void setCompletedAt(Date timestamp) {
        completedAt = timestamp;
    }

    public int getGameCount() {
        return gameResults.size();
    }

    /**
     * Returns null past the end; a negative index still throws from List.get.
     */
    public ContestResult getGameResult(int index) {
        if (index < gameResults.size()) {
            return gameResults.get(index);
        } else {
            return null;
        }
    }

    /**
     * Both lists grow together, which keeps moves at the same index as their game result.
     */
    public void addGameResult(ContestResult result, List<PlayerMove> moves) {
        gameResults.add(result);
        gameMoves.add(moves);
    }

    /**
     * Valid only with a match result and every game result present and finished. Zero games with a
     * match result counts as valid.
     */
    public boolean isValid() {
        if (matchResult == null) {
            System.err.println("missing match result");
            return false;
        }
        for (ContestResult result: gameResults) {
            if (result == null) {
                System.err.println("missing game result");
                return false;
            }
            if (!result.isFinished()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the JSON form; an IOException is rethrown unchecked.
     */
    @Override
    public String toString() {
        try {
            return new JsonSerializer().toJson(this);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
