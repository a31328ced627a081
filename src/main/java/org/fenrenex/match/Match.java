/*
 * Holds one match's identity, seed, software version, state, timestamps and counters, plus a list
 * of MatchResult objects, one per player, that may be null. Its methods turn those results into
 * rating inputs: whole-match results through getRatings and one game's results through
 * getGameRatings. Static helpers build lists aligned by position for any MatchResult list.
 * isFinished and toString treat a null list as having no results.
 */
package org.fenrenex.match;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.game.rating.PlayerContestResult;
import org.fenrenex.util.SoftwareVersion;

public class Match implements Serializable {

    private static final long serialVersionUID = -8200186670742017414L;

    /** ID of the match */
    private int matchId;

    /** Game seed of the match */
    private GameSeed seed;

    private long variantId;

    /** Version of the software that created the match */
    private SoftwareVersion version;

    /** Current state of the match */
    private MatchState state;

    /** Timestamp when the match was created */
    private Date created;

    private Date closed;

    private Date archived;

    private int dispenseCount;

    private int openCount;

    /** The match results of each player */
    private List<MatchResult> results;

    /**
     * Starts the match in state NEW with its creation time set to now; closed, archived, the
     * counters and results stay unset.
     */
    public Match(int id, long variantId,
        SoftwareVersion version, GameSeed seed) {
        super();
        this.matchId = id;
        this.variantId = variantId;
        this.version = version;
        this.seed = seed;
        this.state = MatchState.NEW;
        created = new Date();
    }

    /**
     * Leaves every field at its default: null references and zero ids and counters.
     */
    public Match() {
    }

    public int getMatchId() {
        return matchId;
    }

    public GameSeed getSeed() {
        return seed;
    }

    public List<MatchResult> getResults() {
        return results;
    }

    /**
     * Returns one entry per result, carrying the match result even while it is still null; a null
     * results list yields an empty list.
     */
    public List<PlayerContestResult> getRatings() {
        List<PlayerContestResult> list = new ArrayList<PlayerContestResult>();
        if (results == null) {
            return list;
        }
        for (MatchResult result: results) {
            list.add(new PlayerContestResult(result.getUserId(), result.getUserName(), result.getMatchResult()));
        }
        return list;
    }

    /**
     * Players with no result for that game are skipped, so the list can be shorter than results:
     * with two players who played 3 and 2 games, index 2 yields one entry.
     */
    public List<PlayerContestResult> getGameRatings(int index) {
        List<PlayerContestResult> list = new ArrayList<PlayerContestResult>();
        if (results == null) {
            return list;
        }
        for (MatchResult result: results) {
            ContestResult gameResult = result.getGameResult(index);
            if (gameResult != null) {
                list.add(new PlayerContestResult(result.getUserId(), result.getUserName(), gameResult));
            }
        }
        return list;
    }

    /**
     * This helper keeps positions aligned with matchResults by adding null for players with fewer
     * than i+1 games; for the same two players, i=2 gives [result, null]. A negative i passes the
     * check and reaches List.get, which throws.
     */
    public static List<ContestResult> getGameResults(List<MatchResult> matchResults, int i) {
        List<ContestResult> gameResults = new ArrayList<ContestResult>();
        if (matchResults != null) {
            for (MatchResult matchResult : matchResults) {
                if (matchResult.getGameCount() > i) {
                    gameResults.add(matchResult.getGameResult(i));
                } else {
                    gameResults.add(null);
                }
            }
        }
        return gameResults;
    }

    public static List<ContestResult> getFinalResults(List<MatchResult> matchResults) {
        List<ContestResult> finalResults = new ArrayList<ContestResult>();
        if (matchResults != null) {
            for (MatchResult matchResult : matchResults) {
                finalResults.add(matchResult.getMatchResult());
            }
        }
        return finalResults;
    }

    /**
     * A null or empty results list counts as finished; otherwise every result must pass
     * MatchResult.isValid, which also prints a note to System.err when a result is missing.
     */
    public boolean isFinished() {
        if (results == null) {
            return true;
        }
        for (MatchResult result: results) {
            if (!result.isValid()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Match: id=");
        b.append(matchId);
        b.append(",variant=");
        b.append(variantId);
        b.append(",version=");
        b.append(version);
        b.append(",state=");
        b.append(state);
        b.append("\n  seed=");
        b.append(seed);
        b.append("\n  ");
        b.append("created=");
        b.append(created);
        b.append(",closed=");
        b.append(closed);
        b.append(",archived=");
        b.append(archived);
        b.append("\n  dispensed=");
        b.append(dispenseCount);
        b.append(",open=");
        b.append(openCount);
        // Each player's result prints as the JSON from MatchResult.toString, one per line; a null
        // list prints a dash.
        b.append("\n  Played before by:\n");
        if (results == null) {
            b.append("-");
        } else {
            for (MatchResult result : results) {
                b.append(result.toString());
                b.append("\n");
            }
        }
        return b.toString();
    }

}
