/*
 * Applies Fan Tan moves to the shared model once FanTanMoveValidator has accepted them, and hands
 * that validator out through getMoves. Each game start deals a shuffled deck round-robin and picks
 * who leads. Each play extends a suit's build, and a hand that empties starts the next game. At
 * game end, leftover cards are added to the match scores.
 */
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

public class FanTanRules extends GameBase<FanTanModel> implements MoveVisitor {

	private final FanTanModel model;
	private final FanTanMoveValidator moveValidator;
	
	public FanTanRules(FanTanModel model) {
		super(model);
		
		this.model = model;
		this.moveValidator = new FanTanMoveValidator(model);
	}

	@Override
	public MoveHost getMoves() {
		return moveValidator;
	}
	
	@Override
	protected void onMatchStart() {
		for (int i = 0; i < 4; i++) {
			model.setMatchScore(i, 0);
		}
		
		model.setStartingPlayer(0);
	}

	@Override
	protected void onGameStart() {
		FanTanVariant variant = ((FanTanOptions) model.getOptions()).getVariant();
		Cards cards;
		// SEVENS and SEVENS_PASS use a full deck. NINES uses the seven-to-ace deck plus the four
		// sixes, which matches the validator's builds that bottom out at six.
		if (variant == FanTanVariant.SEVENS || variant == FanTanVariant.SEVENS_PASS) {
			cards = Cards.fullDeck();
		} else {
			cards = Cards.deckSevenToAce();
			for (Suit suit : Suit.values()) {
				cards.add(Card.of(Face.SIX, suit));
			}
		}
		cards.shuffle(model.getRandomGenerator());
		
		for (Suit suit : Suit.values()) {
			model.getBuild(suit).clear();
		}
		
		for (int i = 0; i < 4; i++) {
			model.getPlayerCards(i).clear();
		}
		
		int seat = 0;
		
		// Cards come off the end of the shuffled deck and go to seats 0, 1, 2, 3, 0 and so on.
		while (!cards.isEmpty()) {
			model.getPlayerCards(seat).append(cards.popLast());
			seat++;
			seat %= 4;
		}
		
		for (int s = 0; s < 4; s++) {
			model.setCardCount(s, model.getPlayerCards(s).size());
			model.setPassCount(s, 0);
		}
		
		if (variant != FanTanVariant.NINES) {
			model.setCurrentPlayer(model.getStartingPlayer());
		} else {
			// In NINES the seat holding the nine of diamonds leads, because the validator lets
			// only that card open the first build.
			for (int s = 0; s < 4; s++) {
				if (model.getPlayerCards(s).contains(Card.NINE_DIAMONDS)) {
					model.setCurrentPlayer(s);
				}
			}
		}
	}


	@Override
	protected void onGameEnd() {
		// The next game's starting seat moves one along, wrapping from 3 to 0.
		model.setStartingPlayer((model.getStartingPlayer() + 1) % 4);
		for (int seat = 0; seat < 4; seat++) {
			int score = model.getMatchScore(seat);
			score += model.getPlayerCards(seat).size();
			model.setMatchScore(seat, score);
			if (score >= 20) {
				startMatch();
			}
		}
	}

	@Override
	public MoveResult playCard(int player, Card card, int index) {
		Cards build = model.getBuild(card.getSuit());
		Face face = card.getFace();
		if (build.isEmpty()) {
			build.append(card);
		} else {
			Face bottom = build.getCard(0).getFace();
			// The validator has already checked the fit, so a card one below the bottom goes in
			// front and any other card goes on top. With a build of seven, eight, a six gives six,
			// seven, eight.
			if (moveValidator.lowerFace(bottom) == face) {
				build.insertAt(0, card);
			} else {
				build.append(card);
			}
		}
		
		Cards hand = model.getPlayerCards(player);
		hand.remove(index);
		model.setCardCount(player, hand.size());
		
		if (hand.isEmpty()) {
			startGame();
		} else {
			int newPlayer = (player + 1) % 4;
			model.setCurrentPlayer(newPlayer);
		}
		
		return MoveResult.SUCCEEDED;
	}

	@Override
	public MoveResult pass(int player) {
		// Only SEVENS_PASS counts passes, and only voluntary ones made while a card was playable;
		// a forced pass is not counted.
		if (model.getVariant().allowsPass()) {
			if (moveValidator.hasPlayableCard(player)) {
				model.setPassCount(player, model.getPassCount(player) + 1);
			}
		}
		
		model.setCurrentPlayer((player + 1) % 4);
		
		return MoveResult.SUCCEEDED;
	}

}
