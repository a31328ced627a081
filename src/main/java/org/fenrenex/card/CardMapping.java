package org.fenrenex.card;

import java.util.Arrays;
import java.util.Comparator;

/**
 * A card mapping permits to sort a set of cards.
 */
public class CardMapping {

    /**
     * With no comparator set, sort keeps the identity mapping.
     */
    private Comparator<Card> comparator;

    /**
     * Original card indices, in sorted order.
     */
    private Integer[] order;

    /**
     * Sorted position of each original card index.
     */
    private int[] positions;

    public void setComparator(Comparator<Card> pComparator) {
        comparator = pComparator;
    }

    /**
     * Sort.
     * 
     * @param pCards
     *            the cards
     */
    public void sort(final Cards pCards) {
        final int n = pCards.size();

        // initialize vector if needed
        if (order == null || n != order.length) {
            // The mapping is rebuilt only when the size changes; otherwise the previous order is
            // sorted again.
            order = new Integer[n];
            positions = new int[n];

            for (int i = 0; i < n; i++) {
                order[i] = i;
                positions[i] = i;
            }
        }

        if (comparator != null) {
            final Comparator<Card> comp = comparator;
            Comparator<Integer> compInt = new Comparator<Integer>() {
                @Override
                public int compare(Integer pO1, Integer pO2) {
                    return compareIndices(pO1, pO2);
                }

                public int compareIndices(Integer pI1, Integer pI2) {
                    Card c1 = pCards.getCard(pI1);
                    Card c2 = pCards.getCard(pI2);
                    return comp.compare(c1, c2);
                }
            };

            // Sorts indices instead of cards, so the list itself stays unchanged; the sort is
            // stable for equal cards.
            Arrays.sort(order, compInt);

            for (int i = 0; i < n; i++) {
                int ix = order[i];
                // positions is the inverse of order. For example, if order is [2,0,1], positions
                // becomes [1,2,0].
                positions[ix] = i;
            }
        }
    }

    /**
     * Returns the sorted position of an original card index.
     * 
     * @param i
     *            the original index
     * @return the sorted position, or -1 if out of range
     */
    public int positionOf(int i) {
        // Throws a NullPointerException if sort has never been called.
        if (i < 0 || i >= positions.length) {
            return -1;
        }
        return positions[i];
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("CardMapping[");

        for (int i = 0; i < order.length; i++) {
            if (i != 0) {
                sb.append(",");
            }

            sb.append(i + "->" + order[i]);
        }

        return sb.append(']').toString();
    }

}
