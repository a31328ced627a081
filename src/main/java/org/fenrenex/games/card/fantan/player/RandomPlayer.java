/*
 * Computer player that plays a random legal card, drawn with the random generator of its own
 * private model, and passes only when no card fits a build. Each move writes the hand, every build
 * and whether each card is legal to standard error.
 */
package org.fenrenex.games.card.fantan.player;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Suit;
import org.fenrenex.game.control.MoveProvider;
import org.fenrenex.game.move.Move;
import org.fenrenex.games.card.fantan.FanTanMoveValidator;
import org.fenrenex.games.card.fantan.model.FanTanModel;
import org.fenrenex.games.card.fantan.move.Pass;
import org.fenrenex.games.card.fantan.move.PlayCard;

public class RandomPlayer implements MoveProvider {

    private final FanTanModel model;

    private final int playerIndex;

    private final FanTanMoveValidator validator;

    public RandomPlayer(FanTanModel model, int playerIndex) {
        this.model = model;
        this.playerIndex = playerIndex;
        this.validator = new FanTanMoveValidator(model);
    }

    @Override
    public void dispose() {
    }

    @Override
    public Move nextMove() {
        Cards legalCards = new Cards();

        Cards playerCards = model.getPlayerCards(playerIndex);
        System.err.println("Randy " + playerIndex + ", cards: " + playerCards);
        for (Suit suit : Suit.values()) {
            System.err.println("Build " + suit + ": " + model.getBuild(suit));
        }

        // collect the legal moves
        for (Card card : model.getPlayerCards(playerIndex)) {
            if (validator.fitsBuild(card)) {
                System.err.println("  legal: " + card);
                legalCards.add(card);
            } else {
                System.err.println("  not legal: " + card);
            }
        }

        if (legalCards.isEmpty()) {
            return new Pass();
        } else {
            // drawRandom runs on the temporary legalCards, not on the hand, and the hand position
            // is then found in playerCards because PlayCard carries it.
            Card card = legalCards.drawRandom(model.getPrivateModel(playerIndex).getRandomGenerator());
            int index = playerCards.indexOf(card);
            return new PlayCard(card, index);
        }
    }

}
