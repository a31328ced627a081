package org.fenrenex.card;

/**
 * A card face, from the lowest to the highest; the ordinal is the column in card grids and sheets.
 */
public enum Face {

    /**
     * Declaration order is the rank order. next, previous and sheet columns rely on it, so
     * reordering changes them.
     */
    TWO("2"), THREE("3"), FOUR("4"), FIVE("5"), SIX("6"), SEVEN("7"), EIGHT("8"), NINE("9"), TEN("T"),
    JACK("J"), QUEEN("Q"), KING("K"), ACE("A");

    /**
     * Returns the face with the given abbreviation.
     * 
     * @param pSpec
     *            the spec
     * @return the face
     */
    public static Face fromAbbr(String pSpec) {
        // Matching is exact and case-sensitive: "t" or "10" throws.
        for (Face face : values()) {
            if (face.abbr.equals(pSpec)) {
                return face;
            }
        }

        throw new RuntimeException("illegal face spec: " + pSpec);
    }

    /**
     * The abbreviation.
     */
    private final String abbr;

    private Face(String pAbbr) {
        abbr = pAbbr;
    }

    /**
     * @return the next higher face
     */
    public Face next() {
        if (this == ACE) {
            throw new IllegalStateException(ACE + " has no next face");
        }
        // For example TEN, ordinal 8, gives values()[9], which is JACK.
        return values()[ordinal() + 1];
    }

    /**
     * @return the next lower face
     */
    public Face previous() {
        if (this == TWO) {
            throw new IllegalStateException(TWO + " has no previous face");
        }
        return values()[ordinal() - 1];
    }

    @Override
    public String toString() {
        // Returns the abbreviation, so fromAbbr(face.toString()) gives back the same face.
        return abbr;
    }

}
