package org.fenrenex.game.rating;

/**
 * The outcome of a contest for one side.
 */
public enum Outcome {
	WIN, LOSS, TIE;

	/**
	 * @return the outcome for the other side
	 */
	public Outcome invert() {
		// TIE inverts to itself, so inverting twice always gives back the original outcome.
		switch (this) {
		case WIN:
			return LOSS;
		case LOSS:
			return WIN;
		default:
			return TIE;
		}
	}
}
