/*
 * Base class for scripted UI test scenarios that run as a Runnable against a ScenarioRunner.
 * setRunner must be called before run, because almost every helper dereferences the runner. Most
 * helpers log at INFO and then delegate a wait, click, text entry, menu action, touch gesture or
 * screenshot checkpoint to the runner, blocking the scenario thread while it waits. waitMove and
 * createAccount chain these helpers into multi-step sequences in which each wait must finish
 * before the next step. stop throws by default, so only subclasses that override it can be
 * stopped.
 */
package org.fenrenex.android.test;

import android.graphics.Point;
import android.view.View;

import org.fenrenex.android.R;
import org.fenrenex.android.account.CreateAccountDialog;
import org.fenrenex.android.account.SelectLoginDialog;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.option.GameSettingsDialog;
import org.fenrenex.android.option.SettingsStore;
import org.fenrenex.android.view.ActivityDialog;
import org.fenrenex.android.view.HelpDialog;
import org.fenrenex.game.action.Action;
import org.fenrenex.game.b.event.Element;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.session.MatchSession;
import org.fenrenex.game.test.GameAction;
import org.fenrenex.game.test.GameControl;
import org.fenrenex.logging.LogLevel;
import org.fenrenex.logging.Logger;

public abstract class BaseScenario implements Runnable {

    /**
     * getClass() returns the runtime class, so log lines carry the concrete scenario's name.
     */
    private final Logger log = Logger.getLogger(getClass());

    /**
     * Null until setRunner is called; helpers used before then fail on dereference.
     */
    private ScenarioRunner runner;

    public BaseScenario() {
        // Set to INFO so the isEnabled checks below pass and the helpers' messages are built and
        // logged.
        log.setLevel(LogLevel.INFO);
    }

    public void setRunner(ScenarioRunner runner) {
        this.runner = runner;
    }

    protected ScenarioRunner getRunner() {
        return runner;
    }

    protected SettingsStore getPreferences() {
        return runner.getApplication().getOptionsEditor();
    }

    protected GameControl getPlayer() {
        return runner.getGameScenario();
    }

    protected GameModel<?, ?, ?> getModel() {
        return getPlayer().getModel();
    }

    /**
     * Blocks until the runner has a game scenario and returns its control.
     */
    protected GameControl waitForGame() {
        log.info("wait for game");
        return runner.waitForScenario();
    }

    /**
     * Returns whichever action comes next, leaving the caller to decide how to react to it.
     */
    protected GameAction waitForInitiative() {
        log.info("wait for initiative");
        return runner.nextAction();
    }

    /**
     * Consumes the next action and throws AssertionError if it is not the expected one, for
     * example RESUME when MOVE was expected.
     */
    protected void waitForInitiative(GameAction action) {
        GameAction initiative = runner.nextAction();
        if (initiative != action) {
            throw new AssertionError(initiative + " != " + action);
        }
    }

    protected void waitForView(int viewId) {
        if (log.isEnabled(LogLevel.INFO)) {
            log.info("Waiting for view: " + viewId);
        }
        runner.waitForViewEnabled(viewId);
    }

    /**
     * Blocks until a dialog of exactly this class family is shown; the title overload below also
     * matches the dialog's title resource.
     */
    protected void waitForDialog(Class<? extends ActivityDialog> klass) {
        if (log.isEnabled(LogLevel.INFO)) {
            log.info("Waiting for dialog: " + klass.getName());
        }
        runner.waitForDialog(klass);
    }

    protected void waitForDialog(Class<? extends ActivityDialog> klass, int titleId) {
        if (log.isEnabled(LogLevel.INFO)) {
            log.info("Waiting for dialog: " + titleId);
        }
        runner.waitForDialogWithId(klass, titleId);
    }

    protected void waitForDialogDismiss() {
        log.info("Waiting for dialog dismiss");
        runner.waitUntilNoDialog();
    }

    protected void waitForQuestion(Element expected) {
        if (log.isEnabled(LogLevel.INFO)) {
            log.info("Waiting for dialog with question: " + expected.getName());
        }
        runner.waitForEventDialog(expected);
    }

    /**
     * The answer is an option index in the currently shown event dialog, as awaited by
     * waitForQuestion.
     */
    protected void answerQuestion(int answer) {
        if (log.isEnabled(LogLevel.INFO)) {
            log.info("Answer question, index: " + answer);
        }
        runner.selectDialogOption(answer);
    }

    public void waitForActivity(Class<? extends FenreNexActivity> clazz) {
        if (log.isEnabled(LogLevel.INFO)) {
            log.info("Waiting for activity: " + clazz);
        }
        runner.waitForActivity(clazz);
    }

    public void openMenu() {
        runner.openOptionsMenu();
    }

    public void selectMenuItem(int action) {
        runner.performMenuAction(action);
    }

    /**
     * Waiting for the view to become enabled first keeps the click from being sent before the view
     * can take it.
     */
    protected void click(int viewId) {

        if (log.isEnabled(LogLevel.INFO)) {
            log.info("Waiting for: " + viewId + " to click it");
        }

        waitForView(viewId);

        if (log.isEnabled(LogLevel.INFO)) {
            log.info("Click: " + viewId);
        }

        runner.clickView(viewId);
    }

    protected void enterText(int viewId, String text) {
        if (log.isEnabled(LogLevel.INFO)) {
            log.info("Enter text: " + text + " in " + viewId);
        }
        runner.setTextOfView(viewId, text);
    }

    public void setProgress(int viewId, int value) {
        if (log.isEnabled(LogLevel.INFO)) {
            log.info("Set progress: " + value + " in " + viewId);
        }
        runner.setSeekBarProgress(viewId, value);
    }

    /**
     * Throws unless a subclass overrides it, so callers must only stop scenarios that support
     * stopping.
     */
    public void stop() {
        throw new UnsupportedOperationException();
    }

    public void cancelDialog() {
        runner.cancelDialog();
    }

    protected void checkScreenshot(String name) {
        if (log.isEnabled(LogLevel.INFO)) {
            log.info("Check screenshot: " + name);
        }
        runner.checkpoint(name);
    }

    protected Action getViewer() {
        return runner.getGameSetup();
    }

    protected MatchSession getGameRunner() {
        return runner.getGameState();
    }

    /**
     * Taps at a point inside the given view, unlike the other click overload, which targets a view
     * by its id.
     */
    protected void click(View view, Point pos) {
        if (log.isEnabled(LogLevel.INFO)) {
            log.info("Click at " + pos + " in " + view);
        }
        runner.tap(view, pos);
    }

    /**
     * touchDown, touchMove and touchUp are separate so a scenario can script a drag: down once,
     * any number of moves, then up.
     */
    protected void touchDown(View view, Point pos) {
        if (log.isEnabled(LogLevel.INFO)) {
            log.info("touch down at " + pos + " in " + view);
        }
        runner.touchDown(view, pos);
    }

    protected void touchMove(View view, Point pos) {
        if (log.isEnabled(LogLevel.INFO)) {
            log.info("touch move at " + pos + " in " + view);
        }
        runner.touchMove(view, pos);
    }

    protected void touchUp(View view, Point pos) {
        if (log.isEnabled(LogLevel.INFO)) {
            log.info("touch up at " + pos + " in " + view);
        }
        runner.touchUp(view, pos);
    }

    /**
     * If the first action is RESUME, it steps the player and then requires a MOVE. Any other first
     * action, MOVE included, returns at once without a further wait.
     */
    protected void waitMove() {

        if (log.isEnabled(LogLevel.INFO)) {
            log.info("Wait for move");
        }

        GameControl player = getPlayer();

        GameAction action = waitForInitiative();

        if (action == GameAction.RESUME) {
            player.step();
            waitForInitiative(GameAction.MOVE);
        }
    }

    /**
     * An interrupt ends the sleep early and is ignored, so the delay may be shorter than
     * requested.
     */
    protected void delay(long millis) {
        if (log.isEnabled(LogLevel.INFO)) {
            log.info("delay for " + millis + " ms.");
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Walks the first-launch dialogs in order: help, then settings if requested, then login
     * selection and account creation. Each step blocks until its dialog appears, and screenshots
     * are taken at help, select-login and create-account.
     */
    public void createAccount(boolean doSettings) {
        System.err.println("Waiting for HelpDialog");
        waitForDialog(HelpDialog.class);

        checkScreenshot("help");

        System.err.println("Pressing close button");
        click(R.id.g4a_closeButton);

        if (doSettings) {

            System.err.println("Waiting for GameSettingsDialog");
            waitForDialog(GameSettingsDialog.class);

            System.err.println("Pressing accept button");
            click(R.id.g4a_acceptButton);
        }

        System.err.println("Waiting for SelectLoginDialog");
        waitForDialog(SelectLoginDialog.class);

        checkScreenshot("select-login");

        click(R.id.g4a_selectLoginNew);

        waitForDialog(CreateAccountDialog.class);

        // Fixed test credentials are typed into the account name and password fields before the
        // create button is pressed.
        enterText(R.id.g4a_createAccountName, "testplayer");
        enterText(R.id.g4a_createAccountPassword, "testpwd");

        checkScreenshot("create-account");

        click(R.id.g4a_createButton);
    }
}
