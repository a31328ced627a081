/*
 * Table state that every player may see: the starting and current player, one build per suit, and
 * per-player card counts, pass counts and match scores. Every array is sized for exactly four
 * players or four suits, and FanTanModel forwards to these accessors.
 */
package org.fenrenex.games.card.fantan.model;

import org.fenrenex.card.Cards;
import org.fenrenex.card.Suit;
import org.fenrenex.game.model.PublicModelImpl;
import org.fenrenex.games.card.fantan.FanTanOptions;

public class FanTanPublicModel extends PublicModelImpl {

    private static final long serialVersionUID = -8574271052942573415L;

    private int startingPlayer;

    private int currentPlayer;

    private final Cards[] builds;

    private final int[] cardCounts;

    private final int[] passCounts;

    private final int[] matchScore;

    public FanTanPublicModel(FanTanOptions options) {
        // Builds are indexed by Suit ordinal, so getBuild works only for suits whose ordinal is
        // below four.
        this.builds = new Cards[4];
        for (int i = 0; i < 4; i++) {
            builds[i] = new Cards();
        }
        this.cardCounts = new int[4];
        this.passCounts = new int[4];
        this.matchScore = new int[4];
    }

    /**
     * For readers that fill the fields afterwards, e.g. the JSON serializer.
     */
    public FanTanPublicModel() {
        // Passes null as options; the other constructor never reads them, so this still allocates
        // empty builds and zeroed counters.
        this(null);
    }

    public Cards getBuild(Suit suit) {
        // Returns the stored build, not a copy made here, so adding cards to the result changes
        // the table.
        return builds[suit.ordinal()];
    }

    public int getStartingPlayer() {
        return startingPlayer;
    }

    public void setStartingPlayer(int startingPlayer) {
        this.startingPlayer = startingPlayer;
    }

    public int getCurrentPlayer() {
        return currentPlayer;
    }

    public void setCurrentPlayer(int currentPlayer) {
        this.currentPlayer = currentPlayer;
    }

    public int getCardCount(int playerIndex) {
        // playerIndex must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException, and
        // the same holds for the other per-player accessors.
        return cardCounts[playerIndex];
    }

    public void setCardCount(int playerIndex, int value) {
        cardCounts[playerIndex] = value;
    }

    public int getPassCount(int playerIndex) {
        return passCounts[playerIndex];
    }

    public void setPassCount(int playerIndex, int value) {
        passCounts[playerIndex] = value;
    }

    public int getMatchScore(int playerIndex) {
        return matchScore[playerIndex];
    }

    public void setMatchScore(int playerIndex, int value) {
        matchScore[playerIndex] = value;
    }

}
