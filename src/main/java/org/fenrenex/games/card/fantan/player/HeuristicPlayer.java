/*
 * Computer player that picks a Fan Tan move by scoring the legal cards. nextMove collects the
 * cards in hand that the validator says fit a build, passes when there are none, and otherwise
 * asks chooseCard for the highest-scoring one; in variants that allow passing, shouldPass may
 * still turn that choice into a pass. scoreCard rewards holding back cards that keep same-suit
 * cards blocked: it adds the face values of held same-suit cards beyond the card, a variant bonus
 * for certain faces, and 5 for each card of the unbroken held run above and below it.
 */
package org.fenrenex.games.card.fantan.player;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Face;
import org.fenrenex.card.Suit;
import org.fenrenex.game.control.MoveProvider;
import org.fenrenex.game.move.Move;
import org.fenrenex.games.card.fantan.FanTanMoveValidator;
import org.fenrenex.games.card.fantan.FanTanVariant;
import org.fenrenex.games.card.fantan.model.FanTanModel;
import org.fenrenex.games.card.fantan.move.Pass;
import org.fenrenex.games.card.fantan.move.PlayCard;

public class HeuristicPlayer implements MoveProvider {

    private final FanTanModel model;

    private final int playerIndex;

    private final FanTanMoveValidator validator;

    public HeuristicPlayer(FanTanModel model, int playerIndex) {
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

        // collect the legal moves
        for (Card card : model.getPlayerCards(playerIndex)) {
            if (validator.fitsBuild(card)) {
                legalCards.add(card);
            }
        }

        if (legalCards.isEmpty()) {
            return new Pass();
        } else {
            Card card = chooseCard(legalCards);
            // Passing is weighed only when a card could be played; with no legal card the player
            // passes anyway.
            if (model.getVariant().allowsPass() && shouldPass(legalCards, card)) {
                return new Pass();
            } else {
                // The position is looked up in the full hand, not in legalCards, because PlayCard
                // carries the hand position.
                int index = playerCards.indexOf(card);
                return new PlayCard(card, index);
            }
        }
    }

    public Card chooseCard(Cards options) {
        // Only a strictly higher score replaces the best, so ties keep the earlier card; the
        // result is null only when options is empty.
        Card bestCard = null;
        int bestScore = Integer.MIN_VALUE;
        Cards remainingCards = new Cards(model.getPlayerCards(playerIndex));
        // Every legal candidate is removed, so playable cards never add to each other's scores;
        // only cards that must stay in hand count.
        remainingCards.removeAll(options);
        for (Card card : options) {
            int score = scoreCard(card, remainingCards);
            if (score > bestScore) {
                bestCard = card;
                bestScore = score;
            }
        }

        return bestCard;
    }

    private int scoreCard(Card card, Cards remainingCards) {
        FanTanVariant variant = model.getVariant();

        int score = 0;

        // value of the remaining cards of this suit beyond this card
        Cards sequence = cardsInSequence(card, remainingCards);
        for (Card seqCard : sequence) {
            score += faceValue(seqCard.getFace());
        }

        // bonus for certain faces, depending on the variant
        Face face = card.getFace();
        Suit suit = card.getSuit();
        // In SEVENS a two or king earns the bonus; in every other variant a six or ace does.
        boolean isToKeep = variant == FanTanVariant.SEVENS ? face == Face.TWO || face == Face.KING : face == Face.SIX
                || face == Face.ACE;
        if (isToKeep) {
            score += 5;
        }
        // bonus for each consecutive card of the same suit still in hand
        Face higher = validator.higherFace(face);
        while (higher != null) {
            if (remainingCards.contains(Card.of(higher, suit))) {
                score += 5;
                higher = validator.higherFace(higher);
            } else {
                break;
            }
        }

        // and for the held run below the card
        Face lower = validator.lowerFace(face);
        while (lower != null) {
            if (remainingCards.contains(Card.of(lower, suit))) {
                score += 5;
                lower = validator.lowerFace(lower);
            } else {
                break;
            }
        }

        return score;
    }

    /**
     * With an empty build, every held card of the suit counts. Otherwise the direction is taken
     * from the build's first card: if it sits just above this card, the cards below are counted,
     * else the cards above.
     */
    private Cards cardsInSequence(Card card, Cards remainingCards) {
        Cards cardsOfSuit = remainingCards.filterBySuit(card.getSuit());
        Cards cardsInSequence = new Cards();

        Cards build = new Cards(model.getBuild(card.getSuit()));
        if (build.isEmpty()) {
            cardsInSequence.addAll(cardsOfSuit);
        } else {
            Face face = card.getFace();
            boolean isInverse = validator.higherFace(face) == build.getCard(0).getFace();
            for (Card suitCard : cardsOfSuit) {
                // Comparison follows Face enum order, and a card of the same face is never counted
                // in either direction.
                int comp = suitCard.getFace().compareTo(face);
                if (!isInverse && comp > 0 || isInverse && comp < 0) {
                    cardsInSequence.add(suitCard);
                }
            }
        }

        return cardsInSequence;
    }

    /**
     * Values rise with distance from SEVEN on both sides, from 1 for six and eight up to 16 for
     * ace and king; any other face throws.
     */
    private int faceValue(Face face) {
        switch (face) {
        case KING:
        case ACE:
            return 16;

        case QUEEN:
        case TWO:
            return 11;

        case JACK:
        case THREE:
            return 7;

        case TEN:
        case FOUR:
            return 4;

        case NINE:
        case FIVE:
            return 2;

        case EIGHT:
        case SIX:
            return 1;

        case SEVEN:
            return 0;

        default:
            throw new RuntimeException(face + "");
        }
    }

    private boolean shouldPass(Cards legalCards, Card card) {
        int passCount = model.getPassCount(playerIndex);
        // After three passes the player always plays, and any count above three also falls through
        // to playing.
        if (passCount == 3) {
            return false;
        } else {
            Cards remainingCards = new Cards(model.getPlayerCards(playerIndex));
            remainingCards.removeAll(legalCards);
            if (remainingCards.isEmpty()) {
                // no choice
                return false;
            } else {
                // scoreCard never goes below 0, so any positive value plays the card, and only a
                // card scoring exactly 0 may be held back.
                int value = scoreCard(card, remainingCards);
                if (value > 0) {
                    return false;
                } else {
                    // The allowed hand shrinks as passes accumulate: at one pass it passes with 4
                    // non-legal cards but plays with 5, and at two passes the limit is 2.
                    if (passCount == 0) {
                        return true;
                    } else if (passCount == 1) {
                        return remainingCards.size() <= 4;
                    } else if (passCount == 2) {
                        return remainingCards.size() <= 2;
                    } else {
                        return false;
                    }
                }
            }
        }
    }

}
