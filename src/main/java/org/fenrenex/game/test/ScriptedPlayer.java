/*
 * Drives one seat in a scripted test through a bound ScriptedController and a shared action queue.
 * bindController must come first, because it points the controller at this player's queue.
 * getSeat, getModel, step and nextAction all go through the controller.
 */
package org.fenrenex.game.test;

import org.fenrenex.broadcast.Registrations;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.schedule.ControlledScheduler;
import org.fenrenex.util.handoff.BlockingHandoff;
import org.fenrenex.util.matcher.ValueMatcher;

public class ScriptedPlayer implements GameControl {

    private final BlockingHandoff<PlayerAction> actionQueue;

    private final Registrations pendingEvents;

    private ScriptedController controller;

    private final PlayerInfo playerInfo;

    private final ControlledScheduler executor;

    public ScriptedPlayer(PlayerInfo playerInfo, ControlledScheduler executor,
            BlockingHandoff<PlayerAction> actionQueue) {
        this.playerInfo = playerInfo;
        this.executor = executor;
        this.actionQueue = actionQueue;
        this.pendingEvents = new Registrations();

    }

    // ----------------------------------------------------------------------------------

    public void bindController(ScriptedController controller) {
        this.controller = controller;
        controller.setActionQueue(actionQueue);
    }

    private void waitForEvents() {
        executor.runEvents();
    }

    /**
     * First waits until the scheduler has run every queued task, so actions produced by those
     * tasks are already queued. Then it takes the first action tagged with this player's current
     * seat.
     */
    public GameAction nextAction() {
        waitForEvents();
        return actionQueue.take(new ValueMatcher<PlayerAction>() {

            @Override
            public boolean matches(PlayerAction action) {
                // The seat is read on each match, so actions are compared against the controller's
                // seat at the time of the take.
                return action.getSeat() == getSeat();
            }

        }).getAction();
    }

    @Override
    public void step() {
        // Resumes the controller's seat and then lets all pending tasks finish.
        controller.stop();
        waitForEvents();
    }

    public int getSeat() {
        return controller.currentSeat();
    }

    @Override
    public GameModel<?, ?, ?> getModel() {
        return controller.getModel();
    }

}
