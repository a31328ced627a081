package org.fenrenex.game.option;

/**
 * Spelvariantsoptioner, används för att välja spelvariant.
 */
public interface GameOptions extends Options {
	int getSeatCount();

	/**
	 * Variantens id.
	 */
	long getVariantId();

	/**
	 * Should return an independent copy that can be changed without affecting this object.
	 */
	GameOptions copy();

	String describe();

	boolean isValid();
}
