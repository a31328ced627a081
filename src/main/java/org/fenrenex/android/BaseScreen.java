/*
 * Base class for game screens that holds the hosting activity and the game's scheduler and runs
 * the end-of-game dialog sequence. showEndOfGameDialog queues work on the scheduler. When no delay
 * is wanted, it first queues the onBeforeDialog hook and applyStage. It then queues a task that
 * builds the match dialog, pauses the scheduler and shows the dialog. Dismissing the dialog calls
 * onDismissed, which runs onAfterDialog and resumes the scheduler. Subclasses supply applyStage
 * and getMenuModel and may override the empty refresh and dialog hooks.
 */
package org.fenrenex.android;

import android.content.DialogInterface;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.option.SettingsStore;
import org.fenrenex.android.report.CrashReporter;
import org.fenrenex.android.sprite.SpriteManager;
import org.fenrenex.android.view.ActivityDialog;
import org.fenrenex.game.action.Action;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.schedule.ControlledScheduler;

public abstract class BaseScreen implements Action {
    
    private final FenreNexActivity activity;
    
    private final ControlledScheduler taskRunner;
    
    public BaseScreen(FenreNexActivity activity, ControlledScheduler taskRunner) {
        this.activity = activity;
        this.taskRunner = taskRunner;
    }

    public FenreNexActivity getActivity() {
        return activity;
    }
    public ControlledScheduler getTaskRunner() {
        return taskRunner;
    }

    /**
     * With delay false, the hook and applyStage are queued on the same runner ahead of the dialog
     * task, with the delay read from the settings store.
     */
    public void showEndOfGameDialog(boolean delay) {
        final SettingsStore settings = activity.getGameApplication().getOptionsEditor();
        final ControlledScheduler runner= taskRunner;
        final FenreNexActivity currentActivity= activity;
        
        if (!delay) {
            runner.execute(new Runnable() {
                public void run() {
                    onBeforeDialog();
                    applyStage(settings.getGameDelayMillis());
                }});
        }
    
        final GameApplication app = currentActivity.getGameApplication();
        GameModel<?, ?, ?> gameModel = app.getGameModel();

        Stage stage = null;

        // The stage the rules asked for at the game's end: MATCH once the match is over. With no
        // game model the stage defaults to GAME, which is then compared against MATCH to decide
        // afterMatch.
        if (gameModel != null) {
            stage = gameModel.getTargetStage();
        } else {
            stage = Stage.GAME;
        }

        // The flag goes to createMatchDialog as its hideButton argument and also decides whether
        // an automatic match report is sent below.
        final boolean afterMatch = stage.compareTo(Stage.MATCH) <= 0;
        
        runner.execute(new Runnable() {
                public void run() {
                    ActivityDialog dialog = activity.getGameApplication().createMatchDialog(currentActivity, afterMatch);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) { onDismissed(); }});
                    // This pause is paired only with the resume in onDismissed, so a dialog that
                    // never fires its dismiss listener leaves the scheduler paused.
                    runner.pause();
                    dialog.show();
                }});
        
        // Reporting needs both conditions, and isAutoReportEnabled returns false unless the
        // application subclass overrides it.
        if (afterMatch && app.isAutoReportEnabled()) {
          CrashReporter.submitReport(getActivity(), "Match",
              "Automatic match report", "");
        }
    }

    /**
     * Subclasses that override this must call super, or the runner paused before the dialog was
     * shown is never resumed.
     */
    protected void onDismissed() {
        onAfterDialog();
        taskRunner.resume();
    }
    
    /**
     * Receives the delay in milliseconds taken from SettingsStore.getGameDelayMillis when
     * showEndOfGameDialog runs without delay.
     */
    protected abstract void applyStage(int delayMillis);
    
    public void refresh() 
    {
        
    }
    
    public abstract SpriteManager getMenuModel();

    protected void onBeforeDialog()
    {
        
    }

    protected void onAfterDialog()
    {

    }
}
