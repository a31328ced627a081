/*
 * Maps each slot position to its sprite, card and depth offset, and gives the container's
 * identifier for lookup.
 */
package org.fenrenex.android.card;

import org.fenrenex.card.Card;
import org.fenrenex.card.NameCount;

public interface CardContainer {
	public CardSprite getSprite(int position);

	public NameCount getId();

	public Card getCard(int position);

	public int getCardOffset(int position);
}
