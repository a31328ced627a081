package org.fenrenex.game.test;

import org.fenrenex.game.action.ActionFactory;
import org.fenrenex.schedule.ControlledScheduler;

/**
 * Lets a test choose the scheduler and listener that the game uses.
 */
public interface TestEnvironment {

    /** The scheduler to use for this test. */
    public void setExecutor(ControlledScheduler executor);

    /** The listener to use for this test. */
    public void setListener(ActionFactory listener);

}
