/*
 * Callback surface that moves use to apply themselves: PlayCard calls playCard, and a pass goes
 * through pass.
 */
package org.fenrenex.games.card.fantan.move;

import org.fenrenex.card.Card;
import org.fenrenex.game.move.MoveContext;
import org.fenrenex.game.move.MoveResult;

public interface MoveVisitor extends MoveContext {

	/** Player plays a card. */
	MoveResult playCard(int playerIndex, Card card, int index);

	MoveResult pass(int playerIndex);

}
