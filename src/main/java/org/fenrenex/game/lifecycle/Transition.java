package org.fenrenex.game.lifecycle;

/**
 * The two transitions of a stage: it starts or it ends.
 */
public enum Transition {
	/**
	 * A stage has exactly these two transitions.
	 */
	START, END
}
