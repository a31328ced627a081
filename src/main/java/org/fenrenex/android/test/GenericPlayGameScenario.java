/*
 * Creates an account and then processes a fixed number of initiatives for seat 0. run() enables
 * automatic dialog handling, loads the game spec and options, and adjusts animation speed and game
 * delay in the preferences. It then walks the account dialogs and waits for the match before
 * resolving the robot factory. Each MOVE initiative builds a fresh robot on the current model and
 * executes its move on the scenario thread, using the move source when available and the seat
 * controller otherwise or as a fallback. Everything runs sequentially on one thread, with no
 * handler and no stop support.
 */
package org.fenrenex.android.test;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.account.CreateAccountDialog;
import org.fenrenex.android.account.SelectLoginDialog;
import org.fenrenex.android.option.GameSettingsDialog;
import org.fenrenex.android.option.SettingsStore;
import org.fenrenex.android.view.HelpDialog;
import org.fenrenex.game.control.MoveProvider;
import org.fenrenex.game.control.NameKey;
import org.fenrenex.game.control.OptionRegistry;
import org.fenrenex.game.action.ActionFactory;
import org.fenrenex.game.definition.GameSpec;
import org.fenrenex.game.session.MatchSession;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveContext;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.OptionSource;
import org.fenrenex.game.option.SingleVariantOptionSource;
import org.fenrenex.game.table.TableModel;
import org.fenrenex.game.test.GameAction;

/**
 * This scenario creates an account and then auto plays the game (just as
 * AutoplayScenario) for a fixed number of moves.
 */
public class GenericPlayGameScenario extends BaseScenario {

    private static final int SEAT = 0;

    /**
     * Counts initiatives, not moves: an iteration whose action is not MOVE still uses up one of
     * the five.
     */
    private static final int MOVE_COUNT = 5;

    /**
     * Set by initConfig. Both handleGameSettingsDialog and initActuator read it, so initConfig
     * must run before either of them.
     */
    private GameSpec config;

    private OptionSource optionManager;

    private ActionFactory robotFactory;

    private TableModel tableModel;

    private MoveContext actuator;

    private void initConfig() {
        GameApplication app = getRunner().getApplication();
        config = app.createGameModule();
        optionManager = config.createOptions();
    }

    /**
     * Needs config from initConfig and a live game model, so run() calls it only after
     * waitForGame.
     */
    private void initActuator() {
        GameApplication app = getRunner().getApplication();
        GameModel<?, ?, ?> model = app.getGameModel();

        final OptionRegistry<?> reg = config.getUiFactory();

        // Uses the same first-enabled selection as AutoplayScenario, read from a newly created
        // options object.
        String playerType = reg.firstEnabled((GameOptions) optionManager.createOptions());

        robotFactory = reg.getHandler(new NameKey(playerType));

        tableModel = model.getPublicModel().getTableModel();

        actuator = app.getMoveSource();
    }

    /**
     * Unlike BaseScenario.createAccount, it decides on the settings step from the option source's
     * type. It also pauses before the help screenshot and takes no screenshots of the login
     * dialogs.
     */
    public void createAccount() {
        System.err.println("Waiting for HelpDialog");
        waitForDialog(HelpDialog.class);

        // Holds the help dialog for 5000 ms before the screenshot is taken.
        delay(5000);

        checkScreenshot("help");

        System.err.println("Pressing close button");
        click(R.id.g4a_closeButton);

        handleGameSettingsDialog();

        System.err.println("Waiting for SelectLoginDialog");
        waitForDialog(SelectLoginDialog.class);

        click(R.id.g4a_selectLoginNew);

        waitForDialog(CreateAccountDialog.class);

        enterText(R.id.g4a_createAccountName, "testplayer");
        enterText(R.id.g4a_createAccountPassword, "testpwd");
        click(R.id.g4a_createButton);
    }

    private void handleGameSettingsDialog() {
        // only when we have true options do we need to accept the ruleset
        if (!(optionManager instanceof SingleVariantOptionSource)) {
            System.err.println("Waiting for GameSettingsDialog");
            waitForDialog(GameSettingsDialog.class);

            System.err.println("Pressing accept button");
            click(R.id.g4a_acceptButton);
        }

    }

    @Override
    public void run() {

        // Enabled before any dialog appears, so it covers the whole account and game sequence.
        getRunner().setAutoDialog(true);

        initConfig();

        SettingsStore settings = getPreferences();
        // Set after initConfig but before createAccount and waitForGame, so they are in place
        // before the match starts.
        settings.setAnimationSpeed(9);
        settings.setGameDelay(0);

        // create a new account
        createAccount();

        // now wait for game dialog to start
        waitForGame();

        initActuator();

        GameApplication app = getRunner().getApplication();

        // Fetched once after the game starts and reused for every fallback in the loop.
        MatchSession runner = app.getGameRunner();

        checkScreenshot("game-start");

        for (int c = 0; c < MOVE_COUNT; c++) {
            // wait for initiative
            System.err.println("waiting for initiative");
            GameAction action = waitForInitiative();

            if (action == GameAction.MOVE) {

                GameModel<?, ?, ?> model = app.getGameModel();

                // A new robot is built on every MOVE from the model current at that moment, unlike
                // AutoplayScenario, which caches one per model.
                MoveProvider robot = (MoveProvider) robotFactory.create(model, SEAT, tableModel.getPlayerInfo(SEAT));

                Move move = robot.nextMove();

                if (actuator == null) {
                    executeMove(runner, move);
                } else {
                    System.err.println("actuating move: " + move);
                    // Only the move-source path waits for the runner to settle; the direct path
                    // applies the move at once.
                    getRunner().waitIdle(200);
                    System.err.println("executor settled!");
                    MoveResult executed = move.execute(SEAT, actuator);
                    // A null result counts as success; only a reported failure retries the move
                    // through the seat controller.
                    if ((executed != null) && !executed.isSucceeded()) {
                        executeMove(runner, move);
                    }
                }
            }
        }
    }

    /**
     * Applies the move through the seat controller of SEAT, used when there is no move source or
     * its execution failed.
     */
    public void executeMove(MatchSession runner, Move move) {
        System.err.println("AutoplayScenario, player " + SEAT + " executing move: " + move);
        runner.getSeatController(SEAT).getController().applyMove(move);
    }
}
