package org.fenrenex.games.card.fantan;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Face;
import org.fenrenex.card.Suit;
import org.fenrenex.game.MoveHost;
import org.fenrenex.game.move.MoveFailed;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.games.card.fantan.model.FanTanModel;
import org.fenrenex.games.card.fantan.move.MoveVisitor;

/**
 * Checks moves against the current model without changing it; the rules and the controller each
 * use their own instance.
 */
public class FanTanMoveValidator implements MoveHost, MoveVisitor {
	
	public static Face[][] faceSequences = {
		{Face.TWO, Face.THREE, Face.FOUR, Face.FIVE, Face.SIX, Face.SEVEN, Face.EIGHT, Face.NINE, Face.TEN,
			Face.JACK, Face.QUEEN, Face.KING, Face.ACE},
		{Face.SIX, Face.SEVEN, Face.EIGHT, Face.NINE, Face.TEN, Face.JACK, Face.QUEEN, Face.KING, Face.ACE},
		{Face.TWO, Face.THREE, Face.FOUR, Face.FIVE, Face.SIX, Face.SEVEN, Face.EIGHT, Face.NINE, Face.TEN,
			Face.JACK, Face.QUEEN, Face.KING, Face.ACE},
	};

	private final FanTanModel model;
	
	public FanTanMoveValidator(FanTanModel model) {
		this.model = model;
	}
	
	/** 
	 * @see org.fenrenex.games.card.fantan.move.MoveVisitor#playCard(int, org.fenrenex.card.Card, int)
	 */
	@Override
	public MoveResult playCard(int player, Card card, int index) {
		// Order matters: turn, then index range, then the card at that index, then fit, so each
		// failure message describes the first problem.
		if (model.getCurrentPlayer() != player) {
			return new MoveFailed("not the current player: " + player + " != " + model.getCurrentPlayer());
		}
		Cards cards = model.getPlayerCards(player);
		if (index < 0 || index >= cards.size()) {
			return new MoveFailed("Illegal index: " + index + ", cards: "+ cards);
		}
		Card heldCard = cards.get(index);
		if (!heldCard.equals(card)) {
			return new MoveFailed("Illegal card: " + card + " != " + heldCard + ", cards: "+ cards);
		}
		Cards build = model.getBuild(card.getSuit());
		if (!fitsBuild(card)) {
			return new MoveFailed("Card does not fit build: " + card + ", build: "+ build);
		}
		
		return MoveResult.SUCCEEDED;
	}

	/** 
	 * @see org.fenrenex.games.card.fantan.move.MoveVisitor#pass(int)
	 */
	@Override
	public MoveResult pass(int player) {
		if (model.getCurrentPlayer() != player) {
			return new MoveFailed("not the current player: " + player + " != " + model.getCurrentPlayer());
		}
		if (!canPass(player)) {
			return new MoveFailed("Pass not allowed");
		}
		
		return MoveResult.SUCCEEDED;
	}

	/**
	 * Check whether the given card fits the current build and the current variant
	 * 
	 * @param card
	 * @return
	 */
	public boolean fitsBuild(Card card) {
		Face face = card.getFace();
		Cards build = model.getBuild(card.getSuit());
		if (build.isEmpty()) {
			// In NINES a suit opens with its nine, and no suit may open before the diamonds build
			// has been started.
			if (model.getVariant() == FanTanVariant.NINES) {
				if (face != Face.NINE) {
					return false;
				} else {
					Cards diamonds = model.getBuild(Suit.DIAMONDS);
					if (diamonds.isEmpty()) {
						return card.getSuit() == Suit.DIAMONDS;
					} else {
						return true;
					}
				}
			} else {
				return face == Face.SEVEN;
			}
		}
		
		// Index 0 holds the build's lowest card, so its next lower face extends the build
		// downward.
		Face bottom = build.getCard(0).getFace();

		if (lowerFace(bottom) == face) {
			return true;
		}

		// The last card is the highest, so its next higher face extends the build upward.
		Face top = build.getCard(build.size() - 1).getFace();
		
		return higherFace(top) == face;
	}

	/**
	 * Test whether a given player can play any card
	 * 
	 * @param player
	 * @return
	 */
	public boolean hasPlayableCard(int player) {
		Cards cards = model.getPlayerCards(player);
		for (Card card: cards) {
			if (fitsBuild(card)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Test whether a given player may pass
	 *  
	 * @param player
	 * @return
	 */
	public boolean canPass(int player) {
		// every player may pass when he cannot play
		if (cannotPlay(player)) {
			// Passing is always allowed when no card fits; otherwise only SEVENS_PASS allows it,
			// up to three times per game.
			return true;
		} else if (model.getVariant().allowsPass() && model.getPassCount(player) < 3) {
			// furthermore, the seven-pass variant gives you 3 passes.
			return true;
		}
		// if you already used up your passes, you must play what you have got
		return false;
	}

	/**
	 * Test whether a given player cannot play any card
	 * @param player
	 * @return
	 */
	public boolean cannotPlay(int player) {
		return !hasPlayableCard(player);
	}
	
	/**
	 * Get the game variant being played
	 * @return
	 */
	private FanTanVariant getVariant() {
		return ((FanTanOptions)model.getOptions()).getVariant();
	}
	

	/**
	 * Returns the next higher face, with null after the ace; it is used to
	 * extend a build upward.
	 */
	public Face higherFace(Face face) {
		if (face == Face.ACE) {
			return null;
		} else {
			return face.next();
		}
	}

	/**
	 * Returns the next lower face, with null below the variant's lowest
	 * face (six in NINES, two otherwise).
	 */
	public Face lowerFace(Face face) {
		if (getVariant() == FanTanVariant.NINES) {
			if (face == Face.SIX) {
				return null;
			}
		} else {
			if (face == Face.TWO) {
				return null;
			}			
		}
		return face.previous();
	}
	
	public static int compareFaces(Face face1, Face face2) {
		return face1.compareTo(face2);
	}
	
}
