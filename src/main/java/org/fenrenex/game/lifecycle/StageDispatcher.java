/*
 * Turns each stage transition into a call to one of twelve per-stage hooks: onTransition picks
 * enterStage for START and exitStage for END, and these pick the hook by stage. The hooks do
 * nothing here, so subclasses override only the events they need; StageTracker instead overrides
 * enterStage and exitStage themselves, so its hooks are not reached.
 */
package org.fenrenex.game.lifecycle;

import org.fenrenex.broadcast.Prioritized;

/**
 * Implementation of {@link StageTransitionListener} which breaks down the
 * transition info into per-type calls; further overridings are also possible.
 */
public class StageDispatcher implements Prioritized,StageTransitionListener {
	private final int priority;

	/**
	 * Priority is always zero for instances made through this constructor.
	 */
	public StageDispatcher() {
		this.priority = 0;
	}

	@Override
	public int getPriority() {
		return priority;
	}

	@Override
	public void onTransition(StageTransition stageTransition) {
		switch (stageTransition.getTransition()) {
			case START:
				enterStage(stageTransition.getStage());
				break;
			case END:
				exitStage(stageTransition.getStage());
			// Transitions other than START and END produce no call.
			default:
				break;
		}
	}

	protected void enterStage(Stage stage) {
		switch (stage) {
			case SESSION:
				onSessionStart();
				break;
			case MATCH:
				onMatchStart();
				break;
			case GAME:
				onGameStart();
				break;
			case ROUND:
				onRoundStart();
				break;
			case TURN:
				onTurnStart();
				break;
			case MOVE:
				onMoveStart();
				break;
			default:
				// NONE and DONE have no transitions, so reaching them here is an error.
				throw new RuntimeException("illegal stage: " + stage);
		}
	}

	protected void exitStage(Stage stage) {
		switch (stage) {
			case SESSION:
				onSessionEnd();
				break;
			case MATCH:
				onMatchEnd();
				break;
			case GAME:
				onGameEnd();
				break;
			case ROUND:
				onRoundEnd();
				break;
			case TURN:
				onTurnEnd();
				break;
			case MOVE:
				onMoveEnd();
				break;
			default:
				throw new RuntimeException("illegal stage: " + stage);
		}
	}

	/**
	 * Empty hooks; override to react to a single stage boundary.
	 */
	protected void onSessionStart() {

	}

	protected void onSessionEnd() {

	}

	protected void onMatchStart() {

	}

	protected void onMatchEnd() {

	}

	protected void onGameStart() {

	}

	protected void onGameEnd() {

	}

	protected void onRoundStart() {

	}

	protected void onRoundEnd() {

	}

	protected void onTurnStart() {

	}

	protected void onTurnEnd() {

	}

	protected void onMoveStart() {

	}

	protected void onMoveEnd() {

	}

}
