package org.fenrenex.card;

/**
 * A card suit.
 */
public enum Suit {

    /**
     * The spades.
     */
    SPADES("S"),

    /**
     * The hearts.
     */
    HEARTS("H"),

    /**
     * The clubs.
     */
    CLUBS("C"),

    /**
     * The diamonds.
     */
    DIAMONDS("D");

    /**
     * Returns the suit with the given abbreviation.
     * 
     * @param pSpec
     *            the spec
     * @return the suit
     */
    public static Suit fromAbbr(String pSpec) {
        // Matches exactly and is case sensitive; an unknown abbreviation throws.
        for (Suit suit : values()) {
            if (suit.abbr.equals(pSpec)) {
                return suit;
            }
        }

        throw new RuntimeException("illegal suit spec: " + pSpec);
    }

    /**
     * The abbreviation.
     */
    private final String abbr;

    private Suit(String pAbbr) {
        abbr = pAbbr;
    }

    @Override
    public String toString() {
        // Returns the one-letter abbreviation, so parse reads back what toString writes.
        return abbr;
    }

}
