/*
 * Adapts a session Controller for scripted tests: it turns controller events into PlayerAction
 * entries on a handoff queue that a test reads. A started turn yields MOVE, a game end CONTINUE
 * and a session end END_SESSION. Each action is tagged with the controller's seat at that moment.
 * execute does nothing, and stop resumes the controller so that play goes on.
 */
package org.fenrenex.game.test;

import org.fenrenex.game.controller.GameController;
import org.fenrenex.game.controller.session.Controller;
import org.fenrenex.game.lifecycle.LifecycleObserver;
import org.fenrenex.game.lifecycle.StageDispatcher;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.util.handoff.BlockingHandoff;

public class ScriptedController implements GameController {

    private final Controller controller;

    /**
     * Replaced by setActionQueue when a ScriptedPlayer binds. Actions queued before that stay in
     * the queue made by the constructor.
     */
    private BlockingHandoff<PlayerAction> actionQueue;

    public ScriptedController(final Controller controller) {
        this.controller = controller;

        controller.subscribeLifecycle(new LifecycleObserver() {

            // A stopped seat must be resumed and a started turn asks for a move; each becomes an
            // action for the current seat.
            @Override
            public void onStopped() {
                queueAction(GameAction.RESUME);
            }

            @Override
            public void onTurnStarted() {
                queueAction(GameAction.MOVE);
            }

            @Override
            public void onActivated() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onDeactivated() {
            }

            @Override
            public void onGameStarted() {
            }

            @Override
            public void onGameEnded() {
            }

            @Override
            public void onMove(PlayerMove move) {
            }

            @Override
            public void onTurnEnded() {
            }

        });

        controller.subscribeStages(new StageDispatcher() {

            @Override
            protected void onGameEnd() {
                queueAction(GameAction.CONTINUE);
            }

            @Override
            protected void onSessionEnd() {
                queueAction(GameAction.END_SESSION);
            }

        });

        actionQueue = new BlockingHandoff<PlayerAction>();
    }

    public void setActionQueue(BlockingHandoff<PlayerAction> actionQueue) {
        this.actionQueue = actionQueue;
    }

    @Override
    public void execute() {
        // do nothing
    }

    // ----------------------------------------------------------------------------------

    void queueAction(GameAction action) {
        // The seat is read when the event arrives, so each action names the seat active at that
        // time. ScriptedPlayer relies on this to pick out its own actions.
        actionQueue.put(new PlayerAction(action, currentSeat()));
    }

    /**
     * Calls resume on the session controller, letting a seat that reported a stop carry on.
     */
    public void stop() {
        controller.resume();
    }

    public GameModel<?, ?, ?> getModel() {
        return controller.getModel();
    }

    public int currentSeat() {
        return controller.getSeat();
    }

    @Override
    public Controller getController() {
        return controller;
    }

}
