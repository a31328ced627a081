/*
 * Supplies the match result: each call builds a new FanTanMatchResult from the model's current
 * match scores for the four players.
 */
package org.fenrenex.games.card.fantan.rating;

import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.game.rating.ContestResultSource;
import org.fenrenex.games.card.fantan.model.FanTanModel;

public class MatchResultFactory implements ContestResultSource<FanTanModel> {

    public MatchResultFactory() {
    }

    @Override
    public ContestResult getContestResult(FanTanModel model) {
        return new FanTanMatchResult(model);
    }

}
