/*
 * Builds a model from game options, then a game over that model. It also supplies the rating
 * result source for a given stage.
 */
package org.fenrenex.game;

import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.rating.ContestResultSource;

public interface GameFactory<G extends GameApi<M>, M extends GameModel<?, ?, ?>> {
	M createModel(GameOptions options);
	G createGame(M model);
	ContestResultSource<M> getRatings(Stage stage);
}
