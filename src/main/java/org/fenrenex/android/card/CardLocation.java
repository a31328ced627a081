package org.fenrenex.android.card;

/**
 * The location of a card within a container.
 * 
 */
public class CardLocation {
	private final CardContainer container;
	private final int index;

	public CardLocation(CardContainer container, int index) {
		this.container = container;
		this.index = index;
	}

	public CardContainer getContainer() {
		return container;
	}

	public int getIndex() {
		return index;
	}
}
