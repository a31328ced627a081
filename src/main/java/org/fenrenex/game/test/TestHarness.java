/*
 * Each harness creates its own ScenarioExecutor, whose worker thread starts at once, and a fresh
 * action queue. setExecutor swaps the scheduler afterwards and leaves the first executor's daemon
 * thread running.
 */
package org.fenrenex.game.test;

import org.fenrenex.game.action.ActionFactory;
import org.fenrenex.game.definition.GameSpec;
import org.fenrenex.schedule.ControlledScheduler;
import org.fenrenex.util.handoff.BlockingHandoff;

/** Test environment holding the scheduler, listener and action queue of a scenario. */
public class TestHarness implements TestEnvironment {

    @SuppressWarnings("unused")
    private ActionFactory listener;

    public TestHarness(GameSpec gameSpec) {
        this.gameSpec = gameSpec;
        this.executor = new ScenarioExecutor();
        this.actionQueue = new BlockingHandoff<PlayerAction>();
    }

    @Override
    public void setExecutor(ControlledScheduler executor) {
        // Replaces the executor built in the constructor.
        this.executor = executor;
    }

    @Override
    public void setListener(ActionFactory listener) {
        this.listener = listener;
    }

    // ----------------------------------------------------------------------------------

    private ControlledScheduler executor;

    private final GameSpec gameSpec;

    private final BlockingHandoff<PlayerAction> actionQueue;

}
