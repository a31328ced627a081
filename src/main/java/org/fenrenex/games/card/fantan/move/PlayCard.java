/*
 * Move that plays one card, carrying the card and its hand position and passing both to the
 * MoveVisitor that arrives as the context. Equality and hashing cover both fields, so the same
 * card at a different index counts as a different move.
 */
package org.fenrenex.games.card.fantan.move;

import org.fenrenex.card.Card;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveContext;
import org.fenrenex.game.move.MoveResult;

/** Player plays a card. */
public class PlayCard implements Move {

    private static final long serialVersionUID = 67684642195517064L;

    private Card card;

    private int index;

    /**
     * The index is the card's position in the player's hand when the move was made. It is the
     * value passed on to MoveVisitor.playCard.
     */
    public PlayCard(Card card, int index) {
        this.card = card;
        this.index = index;
    }

    /**
     * Leaves card null and index 0.
     */
    public PlayCard() {
    }

    public int getIndex() {
        return index;
    }

    public Card getCard() {
        return card;
    }

    @Override
    public MoveResult execute(int playerIndex, MoveContext context) {
        // The context must implement MoveVisitor, or the cast throws ClassCastException.
        return ((MoveVisitor) context).playCard(playerIndex, card, index);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null card hashes as 0, which matches equals, where two null cards are equal.
        result = prime * result + ((card == null) ? 0 : card.hashCode());
        result = prime * result + index;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PlayCard other = (PlayCard) obj;
        if (card == null) {
            if (other.card != null)
                return false;
        } else if (!card.equals(other.card))
            return false;
        if (index != other.index)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "PlayCard[card=" + card + ",index=" + index + "]";
    }

}
