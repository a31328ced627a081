package org.fenrenex.card;

/**
 * A generic card comparator. Suits sort in declaration order; within a suit,
 * higher faces sort first unless faces are reversed.
 */
public class DefaultComparator extends CardComparator {

    /** A boolean value on whether faces are reversed. */
    private boolean reversedFaces;

    @Override
    public int compareSuits(Suit s1, Suit s2) {
        // Signum of an ordinal difference cannot overflow, since ordinals are small.
        return Integer.signum(s1.ordinal() - s2.ordinal());
    }

    @Override
    public int compareFaces(Face f1, Face f2) {
        // higher faces first
        int d = Integer.signum(f2.ordinal() - f1.ordinal());
        if (reversedFaces) {
            return -d;
        }
        return d;
    }

}
