package org.fenrenex.game.lifecycle;

/**
 * Enumeration of the nested stages of a game session, from the outermost to
 * the innermost one.
 */
public enum Stage {
	/**
	 * Before any stage.
	 */
	NONE,
	/**
	 * The stages between NONE and DONE are nested in declaration order; ordinal gives the depth,
	 * e.g. GAME is 3.
	 */
	SESSION,
	MATCH,
	GAME,
	ROUND,
	TURN,
	MOVE,
	/**
	 * End marker; it has no start or end transitions.
	 */
	DONE;

	/**
	 * @return the smaller of stage and other
	 */
	public static Stage min(Stage stage, Stage other) {
		// Compares by declaration order, so the outer stage wins; equal stages return the first
		// argument.
		if (stage.compareTo(other) <= 0)
			return stage;
		else
			return other;
	}

	/**
	 * @return the preceding stage
	 */
	public Stage previous() {
		// NONE is ordinal 0, so index -1 would otherwise fail with an array index exception.
		if (this == NONE)
			throw new IllegalStateException(NONE
					+ " does not have a predecessor value");
		return values()[ordinal() - 1];
	}

	/**
	 * @return the following stage
	 */
	public Stage next() {
		if (this == DONE)
			throw new IllegalStateException(DONE
					+ " does not have a successor value");
		return values()[ordinal() + 1];
	}

}
