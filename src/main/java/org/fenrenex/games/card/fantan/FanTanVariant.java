package org.fenrenex.games.card.fantan;

import org.fenrenex.game.Variant;

/**
 * The game variants; each fixes the deck, the opening card and whether voluntary passes are
 * allowed.
 */
public enum FanTanVariant implements Variant {
	
	SEVENS,
	NINES,
	SEVENS_PASS;

	@Override
	public long getId() {
		// Ids are spaced 65536 apart above a shared base, so SEVENS, NINES and SEVENS_PASS each
		// get a distinct id; reordering the constants changes their ids.
		return (ordinal() << 16) + 8218770716644868096L;
	}

	public boolean allowsPass() {
		return this == SEVENS_PASS;
	}

	/**
	 * True where voluntary passes are counted and shown as marks under the player's name; other
	 * variants show a pass label until the player's next turn.
	 */
	public boolean isDisplayPassLabel() {
		return this == SEVENS_PASS;
	}

	@Override
	public int getSeatCount() {
		// Every variant is played by exactly four seats, matching the fixed loops over seats 0..3
		// in the rules.
		return 4;
	}

}
