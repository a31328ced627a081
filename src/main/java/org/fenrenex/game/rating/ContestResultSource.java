/*
 * Obtains a ContestResult from a game model of the given type.
 */
package org.fenrenex.game.rating;

import org.fenrenex.game.model.GameModel;

public interface ContestResultSource<Model extends GameModel<?, ?, ?>> {

    public ContestResult getContestResult(Model gameModel);

}
