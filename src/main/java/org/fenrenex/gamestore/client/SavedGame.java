/*
 * An immutable holder for a match id, a variant id, a game seed, nested lists of player moves and
 * a game model. Only the moves and the model can be read back.
 */
package org.fenrenex.gamestore.client;

import java.util.List;

import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.PlayerMove;

public class SavedGame {

    private final int matchId;

    private final long variantId;

    private final GameSeed seed;

    private final List<List<PlayerMove>> moves;

    private final GameModel<?, ?, ?> model;

    public SavedGame(int matchId, long variantId, GameSeed seed,
            List<List<PlayerMove>> moves, GameModel<?, ?, ?> model) {
        this.matchId = matchId;
        this.variantId = variantId;
        this.seed = seed;
        // The lists and model are stored as passed, not copied.
        this.moves = moves;
        this.model = model;
    }

    public List<List<PlayerMove>> getMoves() {
        return moves;
    }

    public GameModel<?, ?, ?> getModel() {
        return model;
    }

}
