/*
 * Ranks four players by match score scaled by 1,000,000, where lower scores rank higher because
 * point comparisons are inverted; comparing a difference with another result uses imps only.
 */
package org.fenrenex.games.card.fantan.rating;

import org.fenrenex.game.rating.BasicContestResult;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.game.rating.Outcome;
import org.fenrenex.games.card.fantan.model.FanTanModel;

public class FanTanMatchResult extends BasicContestResult {

    private static final long serialVersionUID = -1718243412666247718L;

    public FanTanMatchResult(FanTanModel model) {
        super(4);

        for (int i = 0; i < 4; i++) {
            // The long literal makes the product long, so a score of 3,000 gives 3,000,000,000
            // without int overflow.
            setPoints(i, model.getMatchScore(i) * 1000000L);
        }
    }

    public FanTanMatchResult() {
    }

    @Override
    public Outcome comparePoints(int playerIndex1, int playerIndex2) {
        return super.comparePoints(playerIndex1, playerIndex2).invert();
    }

    @Override
    public Outcome compareDifference(ContestResult other, int playerIndex) {
        return compareImps(other, playerIndex);
    }

    @Override
    public String toString() {
        // Shows players 0 and 1 only, for example 12 - 7.
        return getPoints(0) / 1000000 + " - " + getPoints(1) / 1000000;
    }

}
