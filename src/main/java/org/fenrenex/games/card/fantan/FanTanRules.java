package org.fenrenex.games.card.fantan;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Face;
import org.fenrenex.card.Suit;
import org.fenrenex.game.GameBase;
import org.fenrenex.game.MoveHost;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.games.card.fantan.model.FanTanModel;
import org.fenrenex.games.card.fantan.move.MoveVisitor;

/**
 * Applies already validated moves to the model and runs the match and game lifecycle for four
 * seats.
 */
public class FanTanRules extends GameBase<FanTanModel> implements MoveVisitor {

	private final FanTanModel model2;
	private final FanTanMoveValidator moveValidator;
	
	public FanTanRules(FanTanModel model) {
		super(model);
		
		this.model2 = model;
		this.moveValidator = new FanTanMoveValidator(model);
	}

	@Override
	public MoveHost getMoves() {
		return moveValidator;
	}
	
	@Override
	protected void onMatchStart() {
		// A new match resets all four scores and always starts with seat 0.
		for (int i = 0; i < 4; i++) {
			model2.setMatchScore(i, 0);
		}
		
		model2.setStartingPlayer(0);
	}

	@Override
	protected void onGameStart() {
		FanTanVariant variant = ((FanTanOptions) model2.getOptions()).getVariant();
		Cards cards;
		if (variant == FanTanVariant.SEVENS || variant == FanTanVariant.SEVENS_PASS) {
			cards = Cards.fullDeck();
		} else {
			// NINES uses the seven-to-ace deck plus the four sixes, so each suit runs six to ace.
			cards = Cards.deckSevenToAce();
			for (Suit suit : Suit.values()) {
				cards.add(Card.of(Face.SIX, suit));
			}
		}
		cards.shuffle(model2.getRandomGenerator());
		
		for (Suit suit : Suit.values()) {
			model2.getBuild(suit).clear();
		}
		
		for (int i = 0; i < 4; i++) {
			model2.getPlayerCards(i).clear();
		}
		
		int seat = 0;
		
		// Dealing round-robin from seat 0; a 52-card deck gives 13 each, the 36-card NINES deck
		// gives 9 each.
		while (!cards.isEmpty()) {
			model2.getPlayerCards(seat).append(cards.popLast());
			seat++;
			seat %= 4;
		}
		
		for (int s = 0; s < 4; s++) {
			model2.setCardCount(s, model2.getPlayerCards(s).size());
			model2.setPassCount(s, 0);
		}
		
		if (variant != FanTanVariant.NINES) {
			model2.setCurrentPlayer(model2.getStartingPlayer());
		} else {
			// In NINES the holder of the nine of diamonds leads, since that card must open the
			// first build.
			for (int s = 0; s < 4; s++) {
				if (model2.getPlayerCards(s).contains(Card.NINE_DIAMONDS)) {
					model2.setCurrentPlayer(s);
				}
			}
		}
	}


	@Override
	protected void onGameEnd() {
		// The next game's starting seat rotates, for example seat 3 is followed by seat 0.
		model2.setStartingPlayer((model2.getStartingPlayer() + 1) % 4);
		for (int seat = 0; seat < 4; seat++) {
			int score = model2.getMatchScore(seat);
			// Each seat's match score grows by the cards still in its hand when the game ends.
			score += model2.getPlayerCards(seat).size();
			model2.setMatchScore(seat, score);
			// Reaching 20 or more restarts the match; this check runs inside the seat loop.
			if (score >= 20) {
				startMatch();
			}
		}
	}

	@Override
	public MoveResult playCard(int player, Card card, int index) {
		Cards build = model2.getBuild(card.getSuit());
		Face face = card.getFace();
		// A build keeps its lowest card at index 0 and its highest at the end; the move validator
		// reads both ends in that order.
		if (build.isEmpty()) {
			build.append(card);
		} else {
			Face bottom = build.getCard(0).getFace();
			if (moveValidator.lowerFace(bottom) == face) {
				build.insertAt(0, card);
			} else {
				build.append(card);
			}
		}
		
		Cards hand = model2.getPlayerCards(player);
		hand.remove(index);
		model2.setCardCount(player, hand.size());
		
		// Emptying a hand ends the game at once, so the turn does not advance.
		if (hand.isEmpty()) {
			startGame();
		} else {
			int newPlayer = (player + 1) % 4;
			model2.setCurrentPlayer(newPlayer);
		}
		
		return MoveResult.SUCCEEDED;
	}

	@Override
	public MoveResult pass(int player) {
		if (model2.getVariant().allowsPass()) {
			// A pass is only counted against the limit when the player could have played; a forced
			// pass costs nothing.
			if (moveValidator.hasPlayableCard(player)) {
				model2.setPassCount(player, model2.getPassCount(player) + 1);
			}
		}
		
		model2.setCurrentPlayer((player + 1) % 4);
		
		return MoveResult.SUCCEEDED;
	}

}
