/*
 * Shows a step-by-step replay of the recorded game states, with a seek bar at the top and a row of
 * navigation buttons at the bottom laid over the board view. The ordered list of models comes from
 * the application's report recorder, and stepIndex selects the one shown. Rebuilding a step
 * disposes the previous session and controller and creates new ones for the chosen model; the
 * board view arrives later through onContentReady. The single-step forward button instead tries to
 * animate the next move on the event loop in the live session. If that animation throws,
 * stepPending is set, and the next press rebuilds the state instead of animating it.
 */
package org.fenrenex.android.report;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import org.fenrenex.account.Principal;
import org.fenrenex.android.BaseScreen;
import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.sprite.SpriteManager;
import org.fenrenex.android.util.EventLoop;
import org.fenrenex.android.util.ResourceHelper;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.action.Action;
import org.fenrenex.game.action.ActionFactory;
import org.fenrenex.game.action.IndexListener;
import org.fenrenex.game.action.ModelListener;
import org.fenrenex.game.controller.GameController;
import org.fenrenex.game.controller.session.BaseController;
import org.fenrenex.game.controller.session.ControllerFactory;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.lifecycle.StageCounter;
import org.fenrenex.game.lifecycle.StageTransition;
import org.fenrenex.game.lifecycle.StageTransitionListener;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.MoveContext;
import org.fenrenex.game.move.PlayerMove;

/**
 * Activity to browse the different states in a game.
 */
public class ReplayActivity extends FenreNexActivity implements OnClickListener,
    OnSeekBarChangeListener {

   /**
    * Recorder obtained from the application in onCreate; its only use is to supply the model list.
    */
   private ReportRecorder replayStore;

   /**
    * Ordered recorded game states; valid indexes run from 0 to size-1.
    */
   private ModelList replay;

   /**
    * Index into replay of the state on screen; it is -1 when replay is empty, otherwise navigation
    * keeps it within 0..size-1.
    */
   private int stepIndex;

   /**
    * Builds a fresh session Action for each shown model, bound to executor so queued work runs on
    * that loop.
    */
   private ActionFactory gameFactory;

   /**
    * Session for the current step; disposed and replaced on every rebuild, fed moves by
    * playNextMove, and cast to BaseScreen by postWhenReady.
    */
   private Action gameSession;

   /**
    * Controller wrapping the current session; its execute() is called before it is dropped on the
    * next rebuild.
    */
   private GameController stateController;

   /**
    * Built once from the logged-in account and passed to every session created for a step.
    */
   private PlayerInfo playerInfo;

   private ControllerFactory controllerFactory;

   /**
    * Frame holding the board view at child index 0, with contentLayout drawn above it.
    */
   private FrameLayout rootLayout;

   private LinearLayout contentLayout;

   private LinearLayout controlsLayout;

   private Button firstButton;

   private Button prevPageButton;

   private Button prevStepButton;

   private Button nextPageButton;

   private Button nextStepButton;

   private Button lastButton;

   private Button closeButton;

   private TextView positionLabel;

   private SeekBar progressBar;

   /**
    * Set from the event loop when an animated move throws; the next forward-step press then
    * rebuilds the following state and clears it.
    */
   private boolean stepPending;

   /**
    * Event loop given to the session factory; animated moves are queued here, and postWhenReady
    * polls isIdle.
    */
   private EventLoop executor;

   /**
    * Latest view received in onContentReady, removed from rootLayout when the state is rebuilt.
    */
   private View boardView;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Android requires window features to be requested before any content is set, so this
      // precedes setContentView.
      requestWindowFeature(Window.FEATURE_NO_TITLE);

      replayStore = ((GameApplication) getApplication()).getMatchReport();

      rootLayout = new FrameLayout(this);
      setContentView(rootLayout);

      contentLayout = new LinearLayout(this);
      contentLayout.setOrientation(LinearLayout.VERTICAL);
      contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.FILL_PARENT,
          LinearLayout.LayoutParams.FILL_PARENT));

      // Zero-height view with weight 1 takes all spare vertical space, pushing the controls to the
      // bottom below the seek bar.
      TextView gap = new TextView(this);
      gap.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 1));

      controlsLayout = new LinearLayout(this);
      controlsLayout.setOrientation(LinearLayout.HORIZONTAL);
      controlsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
          LinearLayout.LayoutParams.WRAP_CONTENT));
      Drawable drawable = getResources().getDrawable(R.drawable.g4a_border_darker_inner);
      controlsLayout.setBackgroundDrawable(drawable);
      Rect rect = new Rect();
      drawable.getPadding(rect);
      // Reuses the drawable's own padding, but halves it on the right and bottom.
      controlsLayout.setPadding(rect.left, rect.top, rect.right / 2, rect.bottom / 2);

      Resources resources = getResources();

      // A 20 dp margin converted to pixels for the current screen density.
      int margin = ResourceHelper.dpToPx(resources, 20);

      progressBar = new SeekBar(this);
      LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      progressBarParams.leftMargin = margin;
      progressBarParams.rightMargin = margin;
      progressBarParams.topMargin = margin;

      Drawable progressDrawable =
         resources.getDrawable(R.drawable.g4a_replay_progress);
      progressBar.setProgressDrawable(progressDrawable);
      progressBar.setLayoutParams(progressBarParams);
      progressBar.setOnSeekBarChangeListener(this);

      positionLabel = new TextView(this);
      // Shares the 0.14 weight used by every button so the row splits roughly evenly; the label's
      // text width adds to its share.
      positionLabel.setLayoutParams(new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT, 0.14f));
      positionLabel.setTextSize(18);
      positionLabel.setGravity(Gravity.CENTER);
      positionLabel.setTextColor(Color.WHITE);

      firstButton = createButton("|<");
      firstButton.setId(R.id.g4a_replayFirst);
      lastButton = createButton(">|");
      lastButton.setId(R.id.g4a_replayLast);
      prevPageButton = createButton("<<");
      prevPageButton.setId(R.id.g4a_replayPrevPage);
      nextPageButton = createButton(">>");
      nextPageButton.setId(R.id.g4a_replayNextPage);
      prevStepButton = createButton("<");
      prevStepButton.setId(R.id.g4a_replayPrevStep);
      nextStepButton = createButton(">");
      nextStepButton.setId(R.id.g4a_replayNextStep);

      controlsLayout.addView(firstButton);

      controlsLayout.addView(prevPageButton);
      controlsLayout.addView(prevStepButton);
      controlsLayout.addView(positionLabel);
      controlsLayout.addView(nextStepButton);
      controlsLayout.addView(nextPageButton);
      controlsLayout.addView(lastButton);

      closeButton = new Button(this);
      closeButton.setId(R.id.g4a_replayClose);
      closeButton.setTextSize(18);
      closeButton.setText("X");
      closeButton.setOnClickListener(this);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          0,
          ViewGroup.LayoutParams.WRAP_CONTENT, 0.14f);
      params.leftMargin = margin;
      closeButton.setLayoutParams(params);

      controlsLayout.addView(closeButton);

      contentLayout.addView(progressBar);
      contentLayout.addView(gap);
      contentLayout.addView(controlsLayout);

      rootLayout.addView(contentLayout);

      // Loaded only after all controls exist, because showStep and updateButtons write to them.
      replay = replayStore.getModelList();

      // Starts at the last recorded state; e.g. 12 states give index 11, and an empty list gives
      // -1.
      stepIndex = replay.size() - 1;

      GameApplication application = getGameApplication();
      executor = new EventLoop();
      gameFactory = application.createGameHandler(this, executor);
      controllerFactory = application.getGameServices();
      Principal currentAccount = application.getStoreConnection().getCurrentAccount();
      playerInfo =
         new PlayerInfo(currentAccount.getDisplayName(), currentAccount.getId(), false);

      // With no states there is nothing to show; at -1 with size 0 both first and last are true,
      // so every navigation button is disabled.
      if (stepIndex < 0)
         updateButtons();
      else
         showStep();
   }

   /**
    * Each button gets width 0 and weight 0.14 so the row divides its width, and registers this
    * activity for clicks.
    */
   private Button createButton(String caption) {
      Button button = new Button(this);
      button.setTextSize(18);
      button.setText(caption);
      button.setOnClickListener(this);
      button.setLayoutParams(new LinearLayout.LayoutParams(
          0,
          ViewGroup.LayoutParams.WRAP_CONTENT, 0.14f));

      return button;
   }

   /**
    * Receives the view for the current session and places it full-screen under the controls.
    */
   @Override
   protected void onContentReady(View contentView) {
      boardView = contentView;
      contentView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
          LayoutParams.FILL_PARENT));

      // add it as the first child of the frame layout, below the controls
      rootLayout.addView(contentView, 0);
   }

   /**
    * Tears down the previous board view, session and controller before building new ones for
    * replay.get(stepIndex). The new board view is not added here; onContentReady adds whatever
    * view arrives next.
    */
   private void showCurrentState() {
      GameModel model = replay.get(stepIndex);

      if (boardView != null) {
         rootLayout.removeView(boardView);
         boardView = null;
      }

      if (gameSession != null) {
         gameSession.dispose();
         gameSession = null;
      }
      if (stateController != null) {
         stateController.execute();
         stateController = null;
      }

      gameSession = gameFactory.create(model, 0, playerInfo);

      BaseController controller = new BaseController(model, 0, gameSession);

      stateController = controllerFactory.createController(controller);

      rootLayout.invalidate();
   }

   /**
    * Seek bar range matches the index range; e.g. 25 states give max 24, with the thumb at
    * stepIndex.
    */
   private void updateProgress()
   {
      progressBar.setMax(replay.size() - 1);
      progressBar.setProgress(stepIndex);
   }

   /**
    * At index 0 the backward buttons are disabled and at the last index the forward ones; with a
    * single state all six are.
    */
   void updateButtons() {
      boolean first = stepIndex <= 0;
      boolean last = stepIndex >= replay.size() - 1;

      firstButton.setEnabled(!first);
      prevPageButton.setEnabled(!first);
      prevStepButton.setEnabled(!first);
      lastButton.setEnabled(!last);
      nextPageButton.setEnabled(!last);
      nextStepButton.setEnabled(!last);
   }

   /**
    * Shown one-based; index 0 of 12 states reads "1/12".
    */
   private void updateLabel() {
      positionLabel.setText((stepIndex + 1) + "/" + replay.size());
   }

   public void onClick(View view) {
      if (view == closeButton) {
         finish();
         return;
      }

      // Blocks repeated taps while a step is rebuilt or animated; showStep or the postWhenReady
      // callback re-enables the applicable buttons.
      disableButtons();
      int top = replay.size() - 1;

      // Page size is a tenth of the last index, but never below 4: 100 states give top 99 and a
      // step of 9; 30 states give 29/10 = 2, raised to 4.
      int pageStep = Math.max(4, top / 10);
      int next = this.stepIndex;
      if (view == firstButton)
         next = 0;
      else if (view == lastButton)
         next = replay.size() - 1;
      else if (view == prevStepButton)
         next = Math.max(0, stepIndex - 1);
      else if (view == nextStepButton)
         if (!stepPending) {
            try {
               // The return skips goToStep because playNextMove moves stepIndex forward itself. If
               // the call throws, the next state is shown rebuilt from the replay instead.
               playNextMove();
               return;
            }
            catch (Exception e) {
               e.printStackTrace();
               next = Math.min(top, stepIndex + 1);
            }
         }
         else {
            // A previous animated move failed, so the following state is rebuilt from the replay
            // and the flag is cleared.
            next = Math.min(top, stepIndex + 1);
            stepPending = false;
         }
      else if (view == prevPageButton)
         next = Math.max(0, stepIndex - pageStep);
      else if (view == nextPageButton)
         next = Math.min(top, stepIndex + pageStep);

      goToStep(next);
   }

   /**
    * Animates one step forward in the live session when possible and falls back to a full rebuild
    * otherwise. Nothing happens when already at the last state.
    */
   private void playNextMove() {
      int next = Math.min(replay.size() - 1, stepIndex + 1);
      if (next != stepIndex) {
         GameModel modelFrom = replay.get(stepIndex);
         GameModel modelTo = replay.get(next);

         final PlayerMove moveFrom = modelFrom.getLastMove();
         final PlayerMove moveTo = modelTo.getLastMove();

         // Without a last move there is nothing to animate, so the next state is rebuilt.
         if (moveTo == null) {
            goToStep(next);
            return;
         }

         // if the move has already been executed, don't replay it
         if (moveFrom != null && moveFrom.equals(moveTo)) {
            goToStep(next);
            return;
         }

         // Moves are animated only from the MOVE stage; any other stage falls through to a
         // rebuild.
         if (modelFrom.getStage() == Stage.MOVE) {
            // play the next move on the controller board 
            stateController.getController().onModel(modelTo);
            // The session also receives the target model when it listens for models.
            if (gameSession instanceof ModelListener)
               ((ModelListener) gameSession).onModel(modelTo);

            // if round has changed, issue a stage change notification
            StageCounter counterFrom = modelFrom.getPublicModel().getStageCounter();
            StageCounter counterTo = modelTo.getPublicModel().getStageCounter();

            if (counterFrom.getRoundCount() != counterTo.getRoundCount()
                  && stateController instanceof StageTransitionListener)
               ((StageTransitionListener) stateController).onTransition(StageTransition.ROUND_END);

            // Captured as a final local because the runnables run later on the event loop, after
            // gameSession may have been replaced.
            final Action action = gameSession;

            // The two tasks run in queue order: the moving seat is selected first, then the move
            // is executed against the session.
            executor.execute(new Runnable() {

               public void run() {
                  // first select the seat of the moving player
                  int seat = moveTo.getSeat();
                  if (action instanceof IndexListener)
                     ((IndexListener) action).select(seat);
               }
            });

            // play it in the session
            executor.execute(new Runnable() {

               public void run() {
                  int seat = moveTo.getSeat();
                  try {
                     // The session must implement MoveContext for the move to run against it.
                     moveTo.getMove().execute(seat, (MoveContext) action);
                  }
                  catch (Exception e) {
                     e.printStackTrace();
                     // Marks the step as pending so the next forward press rebuilds the state
                     // instead of animating again.
                     markStepPending();
                  }

               }
            });

            // Advanced at once on the UI thread, before the queued tasks run; showCurrentState is
            // not called, so the session built for an earlier step stays in use.
            stepIndex = next;
            updateLabel();
            updateProgress();
            // and enable the buttons when ready
            postWhenReady(new Handler(), new Runnable() {

               public void run() {
                  updateButtons();
               }
            });
         }
         else
            // not in the move stage, just show the next state
            goToStep(next);
      }
   }

   void markStepPending() {
      stepPending = true;
   }

   /**
    * Polls every 100 ms on the given handler until the event loop is idle and the sprite manager
    * has no pending tasks, then runs the callback once. The sprite manager is read at call time
    * from the session, which must be a BaseScreen.
    */
   public void postWhenReady(final Handler handler, final Runnable callback) {
      final SpriteManager spriteManager = ((BaseScreen) gameSession).getMenuModel();
      final EventLoop eventLoop = this.executor;
      Runnable runnable = new Runnable() {

         public void run() {
            if (!eventLoop.isIdle() || spriteManager.hasPendingTasks())
               handler.postDelayed(this, 100);
            else
               callback.run();
         }
      };
      handler.postDelayed(runnable, 100);
   }

   /**
    * An unchanged index leaves everything as it is, button states included.
    */
   void goToStep(int index) {
      if (index != stepIndex) {
         stepIndex = index;
         showStep();
      }
   }

   public void disableButtons() {
      firstButton.setEnabled(false);
      prevPageButton.setEnabled(false);
      prevStepButton.setEnabled(false);
      lastButton.setEnabled(false);
      nextPageButton.setEnabled(false);
      nextStepButton.setEnabled(false);
   }

   /**
    * Updates label, buttons and seek bar first, then rebuilds the board for stepIndex.
    */
   public void showStep() {
      updateLabel();
      updateButtons();
      updateProgress();
      showCurrentState();       
   }

   /**
    * Progress changes are ignored while dragging; the jump happens only on release.
    */
   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      
   }

   public void onStartTrackingTouch(SeekBar seekBar) {
      
   }

   /**
    * Jumps to the index under the thumb when the user lets go of the seek bar.
    */
   public void onStopTrackingTouch(SeekBar seekbar) {
      int index = seekbar.getProgress();
      goToStep(index);
   }
}
