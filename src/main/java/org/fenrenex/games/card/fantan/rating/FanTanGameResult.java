/*
 * Ranks a finished four-player game by the cards each player still holds, stored as the count
 * times 1,000,000, where fewer cards is better because point comparisons are inverted.
 */
package org.fenrenex.games.card.fantan.rating;

import org.fenrenex.game.rating.BasicContestResult;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.game.rating.Outcome;
import org.fenrenex.games.card.fantan.model.FanTanModel;

public class FanTanGameResult extends BasicContestResult {

    private static final long serialVersionUID = -4312770790033047804L;

    public FanTanGameResult(FanTanModel model) {
        super(4);

        for (int i = 0; i < 4; i++) {
            // Example: 3 cards left gives 3,000,000 points, and toString divides this back to 3.
            setPoints(i, model.getCardCount(i) * 1000000L);
        }
    }

    public FanTanGameResult() {
    }

    @Override
    public Outcome comparePoints(int playerIndex1, int playerIndex2) {
        return super.comparePoints(playerIndex1, playerIndex2).invert();
    }

    @Override
    public Outcome compareDifference(ContestResult other, int playerIndex) {
        // imps first

        Outcome outcome = super.compareImps(other, playerIndex);
        if (outcome != Outcome.TIE) {
            return outcome;
        }

        // then raw points
        outcome = compareRawPoints(other, playerIndex).invert();
        if (outcome != Outcome.TIE) {
            return outcome;
        }

        // finally, margins
        return compareMargins(other, playerIndex).invert();
    }

    @Override
    public String toString() {
        // Shows only player 0's remaining card count.
        return (getPoints(0) / 1000000) + "";
    }

}
