package org.fenrenex.card;

import java.util.Comparator;

/**
 * Compares cards by suit, then by face; wildcards are handled separately.
 */
public abstract class CardComparator implements Comparator {

    public CardComparator() {
        super();
    }

    @Override
    public int compare(Object p1, Object p2) {
        return compareCards((Card) p1, (Card) p2);
    }

    /**
     * Compare cards.
     * 
     * @param pCard1
     *            the card1
     * @param pCard2
     *            the card2
     * @return the int
     */
    public int compareCards(Card pCard1, Card pCard2) {
        // A wildcard equals another wildcard; against any other card it sorts after it when
        // specialWeight is positive.
        if (pCard1.isWildcard()) {
            if (pCard2.isWildcard()) {
                return 0;
            }

            return specialWeight(pCard2);
        } else {
            if (pCard2.isWildcard()) {
                // The sign is reversed so that compare(a, b) and compare(b, a) stay opposite.
                return -specialWeight(pCard1);
            }
        }

        int d = compareSuits(pCard1.getSuit(), pCard2.getSuit());
        // Faces are compared only within the same suit.
        if (d == 0) {
            return compareFaces(pCard1.getFace(), pCard2.getFace());
        }
        return d;
    }

    /**
     * Special weight. Return 0 to declare a wildcard as equal to everything
     * else.
     * 
     * @param pCard
     *            the card
     * @return the int
     */
    public int specialWeight(Card pCard) {
        // Positive by default, so wildcards sort after every other card; subclasses may return 0
        // to make them tie.
        return 1;
    }

    public abstract int compareFaces(Face pFace1, Face pFace2);

    public abstract int compareSuits(Suit pSuit1, Suit pSuit2);

}
