package org.fenrenex.card;

/**
 * A reference to a card, made of a tag and a count.
 */
public class CardRef {

    /**
     * Identifies the source by name and count; count then selects a card within it.
     */
    private final NameCount tag;

    private final int count;

    public CardRef(NameCount pTag, int pCount) {
        super();
        tag = pTag;
        count = pCount;
    }

    /**
     * Returns the tag part of the reference.
     * 
     * @return the tag
     */
    public NameCount getTag() {
        return tag;
    }

    /**
     * Returns the count part of the reference.
     * 
     * @return the count
     */
    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        // Example: tag "hand-0" with count 3 prints as "card@hand-0/3".
        return "card@" + tag + "/" + count;
    }

}
