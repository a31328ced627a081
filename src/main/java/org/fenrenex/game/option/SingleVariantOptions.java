package org.fenrenex.game.option;

import org.fenrenex.game.Variant;

/**
 * Variantoptioner baserade på ett på förhand givet varianttyp, ett typsäkert
 * val kan inte göras.
 */
public class SingleVariantOptions extends GameOptionsImpl {

	private static final long serialVersionUID = -7767477920420436359L;
	private Variant variant;

	/**
	 * The seat count is passed separately and not derived from the variant.
	 */
	public SingleVariantOptions(int seatCount, Variant game) {
		this.variant = game;
		setSeatCount(seatCount);
	}

	/**
	 * Leaves variant null; getVariantId() then throws NullPointerException.
	 */
	public SingleVariantOptions() {
	}

	@Override
	public long getVariantId() {
		return variant.getId();
	}

	@Override
	public String describe() {
		// Gives "null" rather than throwing when no variant is set.
		return String.valueOf(variant);
	}
}
