/*
 * Pairs each stage from SESSION to MOVE with a START or END transition, giving twelve named events
 * that listeners receive. The constants come in stage order with START before END, and getStage
 * and getTransition split an event back into its parts, as StageDispatcher and
 * StageTransitionLogger do.
 */
package org.fenrenex.game.lifecycle;

public enum StageTransition {
	SESSION_START(Stage.SESSION, Transition.START),
	SESSION_END(Stage.SESSION, Transition.END),
	MATCH_START(Stage.MATCH, Transition.START),
	MATCH_END(Stage.MATCH, Transition.END),
	GAME_START(Stage.GAME, Transition.START),
	GAME_END(Stage.GAME, Transition.END),
	ROUND_START(Stage.ROUND, Transition.START),
	ROUND_END(Stage.ROUND, Transition.END),
	TURN_START(Stage.TURN, Transition.START),
	TURN_END(Stage.TURN, Transition.END),
	MOVE_START(Stage.MOVE, Transition.START),
	MOVE_END(Stage.MOVE, Transition.END);

	/**
	 * Stage this event belongs to; StageTransitionLogger indents by its ordinal.
	 */
	private final Stage stage;

	private final Transition transition;

	/**
	 * Each constant fixes its stage and transition once, so events can be compared by identity.
	 */
	StageTransition(Stage stage, Transition transition) {
		this.stage = stage;
		this.transition = transition;
	}

	/**
	 * Reverse of the constructor: looks up the constant for a stage and transition, e.g.
	 * of(Stage.TURN, Transition.END) returns TURN_END.
	 */
	public static StageTransition of(Stage stage, Transition transition) {
		switch (stage) {
			case SESSION:
				switch (transition) {
					case START:
						return SESSION_START;
					case END:
						return SESSION_END;
					// Covers any Transition value besides START and END.
					default:
						throw new IllegalArgumentException(
								"no stage transition for " + stage + "."
										+ transition);
				}
			case MATCH:
				switch (transition) {
					case START:
						return MATCH_START;
					case END:
						return MATCH_END;
					default:
						throw new IllegalArgumentException(
								"no stage transition for " + stage + "."
										+ transition);
				}
			case GAME:
				switch (transition) {
					case START:
						return GAME_START;
					case END:
						return GAME_END;
					default:
						throw new IllegalArgumentException(
								"no stage transition for " + stage + "."
										+ transition);
				}
			case ROUND:
				switch (transition) {
					case START:
						return ROUND_START;
					case END:
						return ROUND_END;
					default:
						throw new IllegalArgumentException(
								"no stage transition for " + stage + "."
										+ transition);
				}
			case TURN:
				switch (transition) {
					case START:
						return TURN_START;
					case END:
						return TURN_END;
					default:
						throw new IllegalArgumentException(
								"no stage transition for " + stage + "."
										+ transition);
				}
			case MOVE:
				switch (transition) {
					case START:
						return MOVE_START;
					case END:
						return MOVE_END;
					default:
						throw new IllegalArgumentException(
								"no stage transition for " + stage + "."
										+ transition);
				}
			// NONE and DONE have no transitions, so of(Stage.NONE, Transition.START) throws
			// IllegalArgumentException.
			default:
				throw new IllegalArgumentException(
						"no stage transition for " + stage + "."
								+ transition);
		}
	}

	public Stage getStage() {
		return stage;
	}

	public Transition getTransition() {
		return transition;
	}
}
