/*
 * Combines the hidden, public and per-player private parts of a Fan Tan game into one object, and
 * forwards most reads and writes to the public part, so the computer players and the result
 * classes only need this model. The starting player, current player, builds, card counts, pass
 * counts and match scores live in the public part. Each hand lives in the private model at that
 * player's index. The variant is read from the game options, which must be FanTanOptions.
 */
package org.fenrenex.games.card.fantan.model;

import org.fenrenex.card.Cards;
import org.fenrenex.card.Suit;
import org.fenrenex.game.model.GameModelImpl;
import org.fenrenex.games.card.fantan.FanTanOptions;
import org.fenrenex.games.card.fantan.FanTanVariant;

public class FanTanModel extends
        GameModelImpl<FanTanHiddenModel, FanTanPublicModel, FanTanPrivateModel> {

    private static final long serialVersionUID = -6343732275614742128L;

    public FanTanModel(FanTanHiddenModel hiddenModel, FanTanPublicModel publicModel, FanTanPrivateModel[] privateModels) {
        super(hiddenModel, publicModel, privateModels);
    }

    public FanTanModel() {
    }

    public int getStartingPlayer() {
        return getPublicModel().getStartingPlayer();
    }

    public void setStartingPlayer(int startingPlayer) {
        getPublicModel().setStartingPlayer(startingPlayer);
    }

    public int getCurrentPlayer() {
        return getPublicModel().getCurrentPlayer();
    }

    public void setCurrentPlayer(int currentPlayer) {
        getPublicModel().setCurrentPlayer(currentPlayer);
    }

    public Cards getBuild(Suit suit) {
        return getPublicModel().getBuild(suit);
    }

    public int getCardCount(int playerIndex) {
        return getPublicModel().getCardCount(playerIndex);
    }

    public void setCardCount(int playerIndex, int value) {
        getPublicModel().setCardCount(playerIndex, value);
    }

    public int getMatchScore(int playerIndex) {
        return getPublicModel().getMatchScore(playerIndex);
    }

    public void setMatchScore(int playerIndex, int value) {
        getPublicModel().setMatchScore(playerIndex, value);
    }

    public Cards getPlayerCards(int playerIndex) {
        // The hand comes from the private model of the given index, not from the public part.
        return getPrivateModel(playerIndex).getCards();
    }

    @Override
    public boolean isTurn(int playerIndex) {
        // Only the current player may move; the starting player plays no part in this test.
        return playerIndex == getCurrentPlayer();
    }

    public FanTanVariant getVariant() {
        // The options are cast to FanTanOptions, so a model built with any other options type
        // throws ClassCastException here.
        return ((FanTanOptions) getOptions()).getVariant();
    }

    public int getPassCount(int playerIndex) {
        return getPublicModel().getPassCount(playerIndex);
    }

    public void setPassCount(int playerIndex, int value) {
        getPublicModel().setPassCount(playerIndex, value);

    }
}
