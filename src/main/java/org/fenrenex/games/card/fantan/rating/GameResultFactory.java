/*
 * Supplies the per-game result: each call builds a new FanTanGameResult from the model's current
 * card counts.
 */
package org.fenrenex.games.card.fantan.rating;

import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.game.rating.ContestResultSource;
import org.fenrenex.games.card.fantan.model.FanTanModel;

public class GameResultFactory implements ContestResultSource<FanTanModel> {

    public GameResultFactory() {
    }

    @Override
    public ContestResult getContestResult(FanTanModel model) {
        return new FanTanGameResult(model);
    }

}
