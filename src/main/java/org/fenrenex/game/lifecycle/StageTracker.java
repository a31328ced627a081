package org.fenrenex.game.lifecycle;

/**
 * Utility class to check the correct sequence of stage start/end events,
 * throwing a detailed error message on a violation.
 * <p>
 * When a stage is left, it also checks that its sub-stage has been left.
 * <p>
 * The first start or end event only initializes the current stage and makes
 * the tracker active.
 */
public class StageTracker extends StageDispatcher implements Activatable {
	private Stage currentStage;

	private final String name;

	private boolean initial;

	private boolean active;

	private static void fail(String msg) {
		throw new RuntimeException(msg);
	}

	private void fail(String operation, String reason) {
		// The prefix names the tracker, e.g. "t1 - roundEnded: ...".
		fail((name == null ? "" : name + " - ") + operation + ": " + reason);
	}

	public StageTracker() {
		this(null);
	}

	public StageTracker(String name) {
		super();
		this.name = name;
		this.initial = true;
		this.active = false;
	}

	private void checkCurrent(String operation, Stage expected) {
		if (expected != currentStage)
			fail(operation, expected + " not the current stage (" + currentStage
					+ ").");
	}

	private void checkEnded(String operation, Stage expected) {
		// A stage counts as not ended while the current stage is it or any deeper one.
		if (isReached(expected))
			fail(operation, expected + " not ended.");
	}

	private void checkActive(String operation) {
		if (!active)
			fail(operation, "not active.");
	}

	private boolean isReached(Stage other) {
		return currentStage.compareTo(other) >= 0;
	}

	@Override
	public void onTransition(StageTransition stageTransition) {
		// The first event only sets the position: an END means the tracker sits inside that stage,
		// so the current stage is its parent.
		if (initial) {
			if (stageTransition.getTransition() == Transition.END)
				currentStage = stageTransition.getStage().previous();
			else
				currentStage = stageTransition.getStage();
			active = true;
			initial = false;
		} else
			super.onTransition(stageTransition);
		// Checked after the transition, so the first event always passes and a deactivated tracker
		// throws after updating its state.
		checkActive("stageTransition");
	}

	@Override
	public void exitStage(Stage stage) {
		String operation = stage.toString().toLowerCase() + "Ended";
		checkCurrent(operation, stage);
		// MOVE has no sub-stage to check; next() would give DONE.
		if (stage != Stage.MOVE)
			checkEnded(operation, stage.next());
		// Leaving a stage returns to its parent, e.g. ending TURN leaves ROUND current.
		currentStage = stage.previous();
	}

	@Override
	public void enterStage(Stage stage) {
		// A stage may only start directly inside its parent, e.g. GAME requires MATCH to be
		// current.
		checkCurrent(stage.toString().toLowerCase() + "Started",
				stage.previous());
		this.currentStage = stage;
	}

	@Override
	public void activate() {
		// Before the first event, repeated activate calls are allowed.
		if (active && !initial)
			fail("activated: already active");
		active = true;
	}

	@Override
	public void deactivate() {
		// Before the first event, repeated deactivate calls are allowed.
		if (!active && !initial)
			fail("deactivated: already inactive");
		active = false;
	}
}
