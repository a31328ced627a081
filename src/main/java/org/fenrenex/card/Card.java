package org.fenrenex.card;

import java.io.Serializable;

import org.fenrenex.annotation2.EnumName;
import org.fenrenex.annotation2.Marker;

/**
 * A playing card. A {@link Card} is immutable.
 */
public final class Card implements Serializable {

    /**
     * Translations for card names and abbreviations.
     */
    public interface Trans extends Marker {

        String cardName(@EnumName String faceName, @EnumName String suitName);

        String faceName(Face pFace);

        String faceShort(Face pFace);

        String specialName(Card pCard);

        String suitName(Suit pSuit);

        String suitShort(Suit pSuit);
    }

    private static final long serialVersionUID = -8289133214158448961L;

    /**
     * Creates wildcard.
     * 
     * @return the card
     */
    public static Card createWildcard() {
        // Special kinds are 1 hidden, 2 wildcard, 3 blank, matching isHidden, isWildcard and
        // isBlank.
        return new Card(2);
    }

    /**
     * Creates a hidden card.
     * 
     * @return the card
     */
    public static Card createHidden() {
        return new Card(1);
    }

    /**
     * Creates blank.
     * 
     * @return the card
     */
    public static Card createBlank() {
        return new Card(3);
    }


    /**
     * Special card representing an unknown card.
     */
    public static final Card UNKNOWN = Card.createHidden();

    /**
     * A blank card.
     */
    public static final Card BLANK = Card.createBlank();

    /**
     * The same instance as {@link #BLANK}.
     */
    public static final Card BLANK_COPY = BLANK;

    /**
     * A wildcard.
     */
    public static final Card WILDCARD = Card.createWildcard();

    /**
     * The two of spades.
     */
    public static final Card TWO_SPADES = new Card(Face.TWO, Suit.SPADES);

    /**
     * The three of spades.
     */
    public static final Card THREE_SPADES = new Card(Face.THREE, Suit.SPADES);

    /**
     * The four of spades.
     */
    public static final Card FOUR_SPADES = new Card(Face.FOUR, Suit.SPADES);

    /**
     * The five of spades.
     */
    public static final Card FIVE_SPADES = new Card(Face.FIVE, Suit.SPADES);

    /**
     * The six of spades.
     */
    public static final Card SIX_SPADES = new Card(Face.SIX, Suit.SPADES);

    /**
     * The seven of spades.
     */
    public static final Card SEVEN_SPADES = new Card(Face.SEVEN, Suit.SPADES);

    /**
     * The eight of spades.
     */
    public static final Card EIGHT_SPADES = new Card(Face.EIGHT, Suit.SPADES);

    /**
     * The nine of spades.
     */
    public static final Card NINE_SPADES = new Card(Face.NINE, Suit.SPADES);

    /**
     * The ten of spades.
     */
    public static final Card TEN_SPADES = new Card(Face.TEN, Suit.SPADES);

    /**
     * The jack of spades.
     */
    public static final Card JACK_SPADES = new Card(Face.JACK, Suit.SPADES);

    /**
     * The queen of spades.
     */
    public static final Card QUEEN_SPADES = new Card(Face.QUEEN, Suit.SPADES);

    /**
     * The king of spades.
     */
    public static final Card KING_SPADES = new Card(Face.KING, Suit.SPADES);

    /**
     * The ace of spades.
     */
    public static final Card ACE_SPADES = new Card(Face.ACE, Suit.SPADES);


    /**
     * The two of hearts.
     */
    public static final Card TWO_HEARTS = new Card(Face.TWO, Suit.HEARTS);

    /**
     * The three of hearts.
     */
    public static final Card THREE_HEARTS = new Card(Face.THREE, Suit.HEARTS);

    /**
     * The four of hearts.
     */
    public static final Card FOUR_HEARTS = new Card(Face.FOUR, Suit.HEARTS);

    /**
     * The five of hearts.
     */
    public static final Card FIVE_HEARTS = new Card(Face.FIVE, Suit.HEARTS);

    /**
     * The six of hearts.
     */
    public static final Card SIX_HEARTS = new Card(Face.SIX, Suit.HEARTS);

    /**
     * The seven of hearts.
     */
    public static final Card SEVEN_HEARTS = new Card(Face.SEVEN, Suit.HEARTS);

    /**
     * The eight of hearts.
     */
    public static final Card EIGHT_HEARTS = new Card(Face.EIGHT, Suit.HEARTS);

    /**
     * The nine of hearts.
     */
    public static final Card NINE_HEARTS = new Card(Face.NINE, Suit.HEARTS);

    /**
     * The ten of hearts.
     */
    public static final Card TEN_HEARTS = new Card(Face.TEN, Suit.HEARTS);

    /**
     * The jack of hearts.
     */
    public static final Card JACK_HEARTS = new Card(Face.JACK, Suit.HEARTS);

    /**
     * The queen of hearts.
     */
    public static final Card QUEEN_HEARTS = new Card(Face.QUEEN, Suit.HEARTS);

    /**
     * The king of hearts.
     */
    public static final Card KING_HEARTS = new Card(Face.KING, Suit.HEARTS);

    /**
     * The ace of hearts.
     */
    public static final Card ACE_HEARTS = new Card(Face.ACE, Suit.HEARTS);

    /**
     * The two of clubs.
     */
    public static final Card TWO_CLUBS = new Card(Face.TWO, Suit.CLUBS);

    /**
     * The three of clubs.
     */
    public static final Card THREE_CLUBS = new Card(Face.THREE, Suit.CLUBS);

    /**
     * The four of clubs.
     */
    public static final Card FOUR_CLUBS = new Card(Face.FOUR, Suit.CLUBS);

    /**
     * The five of clubs.
     */
    public static final Card FIVE_CLUBS = new Card(Face.FIVE, Suit.CLUBS);

    /**
     * The six of clubs.
     */
    public static final Card SIX_CLUBS = new Card(Face.SIX, Suit.CLUBS);

    /**
     * The seven of clubs.
     */
    public static final Card SEVEN_CLUBS = new Card(Face.SEVEN, Suit.CLUBS);

    /**
     * The eight of clubs.
     */
    public static final Card EIGHT_CLUBS = new Card(Face.EIGHT, Suit.CLUBS);

    /**
     * The nine of clubs.
     */
    public static final Card NINE_CLUBS = new Card(Face.NINE, Suit.CLUBS);

    /**
     * The ten of clubs.
     */
    public static final Card TEN_CLUBS = new Card(Face.TEN, Suit.CLUBS);

    /**
     * The jack of clubs.
     */
    public static final Card JACK_CLUBS = new Card(Face.JACK, Suit.CLUBS);

    /**
     * The queen of clubs.
     */
    public static final Card QUEEN_CLUBS = new Card(Face.QUEEN, Suit.CLUBS);

    /**
     * The king of clubs.
     */
    public static final Card KING_CLUBS = new Card(Face.KING, Suit.CLUBS);

    /**
     * The ace of clubs.
     */
    public static final Card ACE_CLUBS = new Card(Face.ACE, Suit.CLUBS);

    /**
     * The two of diamonds.
     */
    public static final Card TWO_DIAMONDS = new Card(Face.TWO, Suit.DIAMONDS);

    /**
     * The three of diamonds.
     */
    public static final Card THREE_DIAMONDS = new Card(Face.THREE,
            Suit.DIAMONDS);

    /**
     * The four of diamonds.
     */
    public static final Card FOUR_DIAMONDS = new Card(Face.FOUR, Suit.DIAMONDS);

    /**
     * The five of diamonds.
     */
    public static final Card FIVE_DIAMONDS = new Card(Face.FIVE, Suit.DIAMONDS);

    /**
     * The six of diamonds.
     */
    public static final Card SIX_DIAMONDS = new Card(Face.SIX, Suit.DIAMONDS);

    /**
     * The seven of diamonds.
     */
    public static final Card SEVEN_DIAMONDS = new Card(Face.SEVEN, Suit.DIAMONDS);

    /**
     * The eight of diamonds.
     */
    public static final Card EIGHT_DIAMONDS = new Card(Face.EIGHT,
            Suit.DIAMONDS);

    /**
     * The nine of diamonds.
     */
    public static final Card NINE_DIAMONDS = new Card(Face.NINE, Suit.DIAMONDS);

    /**
     * The ten of diamonds.
     */
    public static final Card TEN_DIAMONDS = new Card(Face.TEN, Suit.DIAMONDS);

    /**
     * The jack of diamonds.
     */
    public static final Card JACK_DIAMONDS = new Card(Face.JACK, Suit.DIAMONDS);

    /**
     * The queen of diamonds.
     */
    public static final Card QUEEN_DIAMONDS = new Card(Face.QUEEN, Suit.DIAMONDS);

    /**
     * The king of diamonds.
     */
    public static final Card KING_DIAMONDS = new Card(Face.KING, Suit.DIAMONDS);

    /**
     * The ace of diamonds.
     */
    public static final Card ACE_DIAMONDS = new Card(Face.ACE, Suit.DIAMONDS);

    /**
     * Cards grid, to help retrieving a card given the face and the suit.
     */
    public static final Card[][] CARDS_GRID = new Card[][] {
            { TWO_SPADES, THREE_SPADES, FOUR_SPADES, FIVE_SPADES, SIX_SPADES,
                    SEVEN_SPADES, EIGHT_SPADES, NINE_SPADES, TEN_SPADES,
                    JACK_SPADES, QUEEN_SPADES, KING_SPADES, ACE_SPADES },
            { TWO_HEARTS, THREE_HEARTS, FOUR_HEARTS, FIVE_HEARTS, SIX_HEARTS,
                    SEVEN_HEARTS, EIGHT_HEARTS, NINE_HEARTS, TEN_HEARTS,
                    JACK_HEARTS, QUEEN_HEARTS, KING_HEARTS, ACE_HEARTS },
            { TWO_CLUBS, THREE_CLUBS, FOUR_CLUBS, FIVE_CLUBS, SIX_CLUBS,
                    SEVEN_CLUBS, EIGHT_CLUBS, NINE_CLUBS, TEN_CLUBS,
                    JACK_CLUBS, QUEEN_CLUBS, KING_CLUBS, ACE_CLUBS },
            { TWO_DIAMONDS, THREE_DIAMONDS, FOUR_DIAMONDS, FIVE_DIAMONDS,
                    SIX_DIAMONDS, SEVEN_DIAMONDS, EIGHT_DIAMONDS, NINE_DIAMONDS,
                    TEN_DIAMONDS, JACK_DIAMONDS, QUEEN_DIAMONDS, KING_DIAMONDS,
                    ACE_DIAMONDS },

    };

    /**
     * Utility method, to retrieve the card singleton of a given face and suit.
     * 
     * @param pFace
     *            the face
     * @param pSuit
     *            the suit
     * @return The card with the given face and suit.
     */
    public static Card of(Face pFace, Suit pSuit) {
        // Rows follow Suit declaration order and columns follow Face declaration order, so the
        // grid order must match both enums. For example, HEARTS has ordinal 1 and TWO has ordinal
        // 0, so the lookup gives TWO_HEARTS.
        return CARDS_GRID[pSuit.ordinal()][pFace.ordinal()];
    }

    /**
     * Parse a card name.
     * 
     * @param pSpec
     *            The card name.
     * @return the card
     */
    public static Card parse(String pSpec) {
        // A spec has one or two characters: a special marker, or a face abbreviation followed by a
        // suit abbreviation.
        if (pSpec.length() < 1 || pSpec.length() > 2) {
            throw new RuntimeException("illegal card spec: " + pSpec);
        }

        if (pSpec.charAt(0) == '?') {
            return UNKNOWN;
        } else if (pSpec.charAt(0) == '*') {
            return WILDCARD;
        } else if (pSpec.charAt(0) == '-') {
            // A blank spec gives a new instance each time; it is equal to other blank cards but
            // not the same object.
            return createBlank();
        } else if (pSpec.charAt(0) == '.') {
            // A dot spec gives null, which format writes back as "..".
            return null;
        } else {
            // Only special markers may have a single character; an ordinary card needs both face
            // and suit.
            if (pSpec.length() != 2) {
                throw new RuntimeException("illegal card spec: " + pSpec);
            }

            Face f = Face.fromAbbr(pSpec.substring(0, 1));
            Suit s = Suit.fromAbbr(pSpec.substring(1));

            return Card.of(f, s);
        }
    }

    /**
     * The card face, for number cards and pictures.
     */
    private Face face;

    /**
     * Card suit.
     */
    private Suit suit;

    /**
     * Special cards (0 = usual card, 1 = UNKNOWN, 2 = WILDCARD, 3 = blank).
     */
    private int special;

    /**
     * Instantiates a new card.
     * 
     * @param pFace
     *            the face
     * @param pSuit
     *            the suit
     */
    public Card(Face pFace, Suit pSuit) {
        // Only both null is rejected; a card with just a face or just a suit can be built, and
        // toString prints "null" for the missing part.
        if (pFace == null && pSuit == null) {
            throw new RuntimeException();
        }

        face = pFace;
        suit = pSuit;
        special = 0;
    }

    /**
     * Instantiates a special card.
     * 
     * @param pSpecial
     *            the special kind, never 0
     */
    private Card(int pSpecial) {
        if (pSpecial == 0) {
            throw new RuntimeException();
        }

        face = null;
        suit = null;
        special = pSpecial;
    }

    /**
     * Leaves face, suit and special unset, so special is 0 and face and suit are null; toString on
     * such a card throws a NullPointerException.
     */
    public Card() {
        super();
    }

    /**
     * Gets the face.
     * 
     * @return the face
     */
    public Face getFace() {
        return face;
    }

    /**
     * Gets the suit.
     * 
     * @return the suit
     */
    public Suit getSuit() {
        return suit;
    }

    /**
     * Checks if is the card is hidden.
     * 
     * @return true, if is hidden
     */
    public boolean isHidden() {
        return special == 1;
    }

    /**
     * Checks if is wildcard.
     * 
     * @return true, if is wildcard
     */
    public boolean isWildcard() {
        return special == 2;
    }

    public boolean isBlank() {
        return special == 3;
    }

    @Override
    public String toString() {
        switch (special) {
            case 0:
                // Example: TWO_HEARTS prints its face string followed by "H".
                return face.toString() + suit.toString();
            case 1:
                return "??";
            case 2:
                return "**";
            case 3:
                return "--";
            default:
                throw new RuntimeException(String.valueOf(special));
        }
    }

    /**
     * Uses the same fields as equals, so equal cards hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((face == null) ? 0 : face.hashCode());
        result = prime * result + special;
        result = prime * result + ((suit == null) ? 0 : suit.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares by value, so a card built with new equals the matching grid singleton.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Card other = (Card) obj;
        if (face == null) {
            if (other.face != null) {
                return false;
            }
        } else if (!face.equals(other.face)) {
            return false;
        }
        if (special != other.special) {
            return false;
        }
        if (suit == null) {
            if (other.suit != null) {
                return false;
            }
        } else if (!suit.equals(other.suit)) {
            return false;
        }
        return true;
    }

}
