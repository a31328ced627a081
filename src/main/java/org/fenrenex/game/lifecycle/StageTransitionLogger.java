/*
 * Formats each stage transition as a line of text indented by stage depth and hands it to write,
 * which subclasses supply.
 */
package org.fenrenex.game.lifecycle;

/**
 * A logger for stage start/end events.
 */
public abstract class StageTransitionLogger implements StageTransitionListener {
	private final String name;

	public StageTransitionLogger(String name) {
		this.name = name;
	}

	private void logWithIndent(String what, int indent) {
		StringBuilder indentation = new StringBuilder();
		for (int i = 0; i < indent; ++i)
			indentation.append("  ");
		write(name + " - " + indentation.toString() + what);
	}

	@Override
	public void onTransition(StageTransition stageTransition) {
		// Indent is the stage ordinal, two spaces per level: TURN_START (ordinal 5) becomes name +
		// " - " + ten spaces + "TURN_START".
		logWithIndent(stageTransition.toString(), stageTransition.getStage()
				.ordinal());
	}

	protected abstract void write(String string);
}
