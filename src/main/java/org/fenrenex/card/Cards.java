package org.fenrenex.card;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.StringTokenizer;

import org.fenrenex.util.RandomGenerator;

/**
 * A card list.
 */
public class Cards extends ArrayList<Card> {

    /**
     * Utility method, to construct a full deck.
     * 
     * @return A full deck.
     */
    public static Cards fullDeck() {
        // Cards are newly built and ordered suit by suit, faces in declaration order within each
        // suit.
        Cards deck = new Cards();

        for (Suit suit : Suit.values()) {
            for (Face face : Face.values()) {
                Card card = new Card(face, suit);
                deck.add(card);
            }
        }

        return deck;
    }

    /**
     * Utility method, to construct a deck with all cards of seven or greater.
     * 
     * @return A cards list with all the cards of seven or greater.
     */
    public static Cards deckSevenToAce() {
        Cards deck = new Cards();

        for (Suit suit : Suit.values()) {
            // Depends on SEVEN to ACE being contiguous in Face declaration order.
            for (Face face : EnumSet.range(Face.SEVEN, Face.ACE)) {
                Card card = new Card(face, suit);
                deck.add(card);
            }
        }

        return deck;
    }

    /**
     * Writes cards separated by single spaces with no trailing space; null entries print as "..".
     */
    public static String format(Collection<Card> pCards) {
        StringBuilder sb = new StringBuilder();

        int count = pCards.size();
        for (Card card : pCards) {
            if (card == null) {
                sb.append("..");
            } else {
                sb.append(card);
            }

            // The count stops the separator after the last card, for example "2S 3H" for two
            // cards.
            if (count > 1) {
                sb.append(' ');
                count--;
            }
        }

        return sb.toString();

    }

    /**
     * An empty card list.
     */
    public static final Cards EMPTY = new Cards();

    private static final long serialVersionUID = 8658397037201736268L;

    public Cards() {
        super();
    }

    /**
     * Instantiates a new cards list holding the given cards.
     * 
     * @param c
     *            the cards to copy
     */
    public Cards(List<Card> c) {
        super(c.size());
        addAll(c);
    }

    /**
     * Instantiates a new cards list from blank-separated card names.
     * 
     * @param pCardList
     *            the card list
     */
    public Cards(String pCardList) {
        super();

        // Tokens are split on whitespace; a "." token adds a null entry.
        StringTokenizer st = new StringTokenizer(pCardList);
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            Card c = Card.parse(s);
            add(c);
        }
    }

    /**
     * Returns the card at the given index.
     * 
     * @param pPos
     *            The card position in the cards list.
     * @return The card at the given position.
     */
    public Card getCard(int pPos) {
        return get(pPos);
    }

    /**
     * Appends a card to the list.
     * 
     * @param pCard
     *            the card
     */
    public void append(Card pCard) {
        add(pCard);
    }

    /**
     * Removes the card at the given position.
     * 
     * @param pCardIx
     *            the card index
     * @return card removed
     */
    public Card removeAt(int pCardIx) {
        return remove(pCardIx);
    }

    /**
     * Inserts a card at the given position.
     * 
     * @param pCardIx
     *            the card index
     * @param pCard
     *            the card
     */
    public void insertAt(int pCardIx, Card pCard) {
        add(pCardIx, pCard);
    }

    /**
     * Replaces the card at the given position.
     * 
     * @param pCardIx
     *            The index of the card to replace.
     * @param pCard
     *            New value for the card at the specified position.
     */
    public void replaceAt(int pCardIx, Card pCard) {
        set(pCardIx, pCard);
    }

    /**
     * Replaces current cards with the given list.
     * 
     * @param pCards
     *            The cards list to add.
     */
    public void assign(Cards pCards) {
        clear();
        addAll(pCards);
    }

    @Override
    public String toString() {
        return format(this);
    }

    /**
     * Filter by suit.
     * 
     * @param pSuit
     *            the suit
     * @return the cards
     */
    public Cards filterBySuit(Suit pSuit) {
        Cards result = new Cards();

        for (Card card : this) {
            // Special cards have a null suit and nulls are skipped, so neither ever matches a real
            // suit.
            if (card != null && card.getSuit() == pSuit) {
                result.add(card);
            }
        }

        return result;
    }

    /**
     * Shuffle.
     * 
     * @param rng
     *            the random generator
     */
    public void shuffle(RandomGenerator rng) {
        int n = size();
        // Fisher-Yates shuffle: position i receives a random element from i to n-1, so each order
        // is equally likely if rng is uniform.
        for (int i = 0; i < n - 1; i++) {
            int j = rng.nextInt(n - i) + i;
            Card card = get(j);
            set(j, get(i));
            set(i, card);
        }
    }

    /**
     * Picks a random card, without removing it.
     * 
     * @param pRandom
     *            the random generator
     * @return a random card, or null, if there are no cards available
     */
    public Card drawRandom(RandomGenerator pRandom) {
        final int s = size();

        if (s == 0) {
            return null;
        }
        int cardIx = pRandom.nextInt(s);
        return getCard(cardIx);
    }

    /**
     * Removes and returns the last card.
     * 
     * @return the card
     */
    public Card popLast() {
        // Throws on an empty list, because the index would be -1.
        int index = size() - 1;
        return removeAt(index);
    }
}
