/*
 * Automatically plays seat 0 until stop() is called. run() waits for a match and resolves a robot
 * factory for the first enabled player type. It then blocks on each initiative from the runner and
 * posts makeMove to the handler when the action is MOVE. makeMove keeps retrying until the runner
 * is idle and rebuilds the robot whenever the application holds a different game model instance.
 * It plays through the move source if there is one, and falls back to the seat controller when
 * that execution reports failure.
 */
package org.fenrenex.android.test;

import android.os.Handler;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.dialog.EndGameDialog;
import org.fenrenex.game.control.MoveProvider;
import org.fenrenex.game.control.NameKey;
import org.fenrenex.game.control.OptionRegistry;
import org.fenrenex.game.action.ActionFactory;
import org.fenrenex.game.definition.GameSpec;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveContext;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.session.MatchSession;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.OptionSource;
import org.fenrenex.game.table.TableModel;
import org.fenrenex.game.test.GameAction;

/**
 * Test scenario: Auto play the game.
 */
public class AutoplayScenario extends BaseScenario {

    /**
     * Bound to the looper of the thread that constructs the scenario, so makeMove runs there and
     * not on the thread executing run().
     */
    private final Handler handler = new Handler();

    private static final int SEAT = 0;

    /**
     * Set by run() and cleared by stop(); it is only checked after waitForInitiative returns, so
     * the loop ends once the next action arrives.
     */
    private boolean running;

    /**
     * Kept so makeMove can detect, by reference, that the application has switched to another
     * model.
     */
    private GameModel model;

    private TableModel tableModel;

    private ActionFactory robotFactory;

    /**
     * Created lazily in makeMove and reset to null whenever the model changes, so each robot
     * belongs to one model.
     */
    private MoveProvider robot;

    /**
     * May be null, in which case every move goes straight to the seat controller.
     */
    private MoveContext actuator;

    private GameApplication appl;

    /**
     * Reads the current game and table models, so it only works after waitForGame has returned.
     */
    private void init() {

        appl = getRunner().getApplication();
        GameSpec config = appl.createGameModule();

        final OptionRegistry<?> reg = config.getUiFactory();

        final OptionSource optionManager = config.createOptions();

        // choose whatever we can
        String playerType = reg.firstEnabled((GameOptions) optionManager.createOptions());

        // The factory is looked up under the name firstEnabled chose from a freshly created
        // options object.
        robotFactory = reg.getHandler(new NameKey(playerType));

        model = appl.getGameModel();

        tableModel = model.getPublicModel().getTableModel();

        actuator = appl.getMoveSource();

    }

    @Override
    public void run() {

        running = true;
        // Forces makeMove to build a new robot for this run.
        robot = null;

        // Launched by the SCENARIO extra, the scenario starts before any match exists.
        waitForGame();

        init();

        // Auto-dismissal stays on for the whole loop; it is switched off after the loop and in
        // stop().
        EndGameDialog.setAutoDismiss(true);

        while (running) {
            // wait for initiative
            System.err.println("waiting for initiative");
            GameAction action = waitForInitiative();

            // Only MOVE leads to a move; any other action is ignored and the loop waits again.
            if (action == GameAction.MOVE) {
                // The post returns at once, so the loop may be waiting for the next initiative
                // while the move is still pending.
                handler.post(new Runnable() {
                    public void run() {
                        makeMove();
                    }
                });
            }
        }

        EndGameDialog.setAutoDismiss(false);

    }

    private void makeMove() {

        // While the runner is busy, makeMove reschedules itself every 200 ms with no retry limit.
        if (!getRunner().isIdle()) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    makeMove();
                }
            }, 200);
            return;
        }

        if (model != appl.getGameModel()) {
            robot = null;
            model = appl.getGameModel();
            tableModel = model.getPublicModel().getTableModel();
        }

        if (robot == null) {
            // Built for SEAT with that seat's player info from the current table model.
            robot = (MoveProvider) robotFactory.create(model, SEAT, tableModel.getPlayerInfo(SEAT));
        }

        Move move = robot.nextMove();

        System.err.println("my initiative: " + model + "\nmove: " + move);

        if (actuator == null) {
            executeMove(appl.getGameRunner(), move);
        } else {
            System.err.println("actuating move: " + move);
            MoveResult executed = move.execute(SEAT, actuator);
            // A null result counts as success; only an explicit failure triggers the direct
            // fallback.
            if ((executed != null) && !executed.isSucceeded()) {
                executeMove(appl.getGameRunner(), move);
            }
        }
    }

    /**
     * Applies the move through the seat controller of SEAT and bypasses the move source.
     */
    public void executeMove(MatchSession runner, Move move) {
        System.err.println("AutoplayScenario, player " + SEAT + " executing move: " + move);
        runner.getSeatController(SEAT).getController().applyMove(move);
    }

    @Override
    public void stop() {
        EndGameDialog.setAutoDismiss(false);
        running = false;
    }
}
