package org.fenrenex.game.option;

/**
 * Kastas när givna spelvariantoptioner inte kan kombineras.
 */
public class UnsupportedOptionCombination extends Exception {

    /** UID for serialization. */
	private static final long serialVersionUID = 1L;
	/**
	 * Never assigned here, so it is always null.
	 */
	private GameOptions options;

}
