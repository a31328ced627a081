package org.fenrenex.android.test;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsSeekBar;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Random;

import org.fenrenex.android.BaseScreen;
import org.fenrenex.android.GameApplication;
import org.fenrenex.android.MarketConfig;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.report.ReportPayload;
import org.fenrenex.android.sprite.SpriteManager;
import org.fenrenex.android.util.EventLoop;
import org.fenrenex.android.view.ActivityDialog;
import org.fenrenex.android.view.DrawListenable;
import org.fenrenex.android.view.DrawListener;
import org.fenrenex.game.action.Action;
import org.fenrenex.game.controller.GameController;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.controller.session.LifecycleController;
import org.fenrenex.game.controller.session.TurnTracker;
import org.fenrenex.game.b.event.Element;
import org.fenrenex.game.b.event.Source;
import org.fenrenex.game.session.MatchSession;
import org.fenrenex.game.session.SessionSeatController;
import org.fenrenex.game.test.GameAction;
import org.fenrenex.game.test.GameControl;
import org.fenrenex.game.test.PlayerAction;
import org.fenrenex.game.test.ScriptedController;
import org.fenrenex.game.test.ScriptedPlayer;
import org.fenrenex.util.ThreadDumper;
import org.fenrenex.util.handoff.BlockingHandoff;
import org.fenrenex.util.matcher.ValueMatcher;

/**
 * Runs a scenario on a dedicated thread and drives the activity and its dialogs on the UI thread on behalf of the
 * scenario. Most of the operations require that they are invoked on a particular thread (either the scenario thread
 * or the UI thread).
 */
public class ScenarioRunner implements Runnable {

	/**
	 * the application that hosts this activity
	 */
	private final GameApplication application;

	/**
	 * the event path of the scenario, or null
	 */
	private final String eventName;

	/**
	 * the regression path of the scenario, or null
	 */
	private final String regressionName;

	/**
	 * The activity the scenario has been registered with
	 */
	private final FenreNexActivity activity;

	/**
	 * Event loop used to run actions on the UI thread
	 */
	private final EventLoop executor;

	/**
	 * Second event loop supplied by the caller. Only its pending-work state is read, in isIdle.
	 */
	private final EventLoop backgroundLoop;

	/**
	 * The UI thread of the game; used to ensure operations are executed on the right thread
	 */
	private final Thread uiThread;

	/**
	 * A queue of actions that have not yet been consumed
	 */
	private final BlockingHandoff<PlayerAction> actions;

	/**
	 * Should the activity finish at the end of a scenario
	 */
	private boolean finishOnEnd;

	/**
	 * The dialog currently shown, or null
	 */
	private ActivityDialog dialog;

	/**
	 * indicates that scenario shall be aborted
	 */
	private boolean aborted;

	/**
	 * Throwable raised by an action on the UI thread. runAction stores it, and runOnUiAndWait
	 * passes it as the cause when the interrupted scenario thread gives up.
	 */
	private Throwable error;

	/**
	 * The scenario executed (if any)
	 */
	private BaseScenario scenario;

	/**
	 * The thread the scenario is running on
	 */
	private Thread scenarioThread;

	/**
	 * Created in setUpTest and cleared in tearDown, together with gameScenario.
	 */
	private ScriptedController testDriver;

	private ScriptedPlayer gameScenario;

	/**
	 * Written on the UI thread by waitUntil's runnable and read on the scenario thread. The
	 * monitor on the action in runOnUiAndWait and runAction orders the write before the read.
	 */
	private boolean done;

	private boolean autoDialog;

	/**
	 * Numbers the automatic dialog screenshots as auto-dialog-0, auto-dialog-1, and so on.
	 */
	private int autoDialogCount;

	/**
	 * Real time in ms after which a wait for the UI gives up and aborts the scenario, so a wait
	 * that can never end (e.g. for a dialog that only test builds show) does not hang the run.
	 */
	static final long WAIT_LIMIT = 60000;

	/**
	 * Must be constructed on the UI thread, because the current thread is recorded as uiThread.
	 */
	public ScenarioRunner(FenreNexActivity activity, EventLoop backgroundLoop, String scenarioName, boolean captureAllExceptions) {
		application = activity.getGameApplication();
		if (scenarioName == null) {
			eventName = null;
			regressionName = null;
		} else {
			eventName = scenarioName + "/event";
			regressionName = scenarioName + "/regression";
		}
		this.activity = activity;
		this.executor = new EventLoop();
		this.backgroundLoop = backgroundLoop;
		// The loop is held until onResume, so actions posted by the scenario do not run
		// before the activity is resumed.
		executor.pause();
		uiThread = Thread.currentThread();
		actions = new BlockingHandoff<PlayerAction>();
		if (captureAllExceptions) {
			final Thread.UncaughtExceptionHandler previous =
				uiThread.getUncaughtExceptionHandler();
			uiThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread thread, Throwable ex) {
					System.err.println("**** uncaughtException: "
						+ ex.getMessage());
					ex.printStackTrace();
					abort();
					// The previous handler still runs after abort() has interrupted the scenario
					// thread.
					previous.uncaughtException(thread, ex);
				}
			});
		}
		finishOnEnd = true;
	}

	public void setAutoDialog(boolean autoDialog) {
		this.autoDialog = autoDialog;
	}

	/**
	 * @param finishOnEnd
	 *        the finishOnEnd to set
	 */
	public void setFinishOnEnd(boolean finishOnEnd) {
		this.finishOnEnd = finishOnEnd;
	}

	public ActivityDialog getDialog() {
		return dialog;
	}

	public GameApplication getApplication() {
		return application;
	}

	public FenreNexActivity getActivity() {
		return activity;
	}

	/**
	 * trigger the scenario being aborted.
	 */
	void abort() {
		// Each later assertScenarioThread throws because of this flag. The interrupt wakes a
		// scenario thread blocked in wait or sleep.
		aborted = true;
		if (scenarioThread != null)
			scenarioThread.interrupt();
	}

	private void assertUiThread() {
		if (Thread.currentThread() != uiThread)
			throw new IllegalStateException("Must be called from UI thread");
	}

	private void assertScenarioThread() {
		if (Thread.currentThread() != scenarioThread)
			throw new IllegalStateException("Must be called from scenario thread");
		if (aborted)
			throw new RuntimeException("scenario aborted");
	}

	public void setUpTest() {
		MatchSession session = getGameState();
		SessionSeatController seatController = new SessionSeatController(session, session.getModel(), 0);
		TurnTracker turnTracker = new TurnTracker(seatController);
		LifecycleController controller = new LifecycleController(session.getModel(), 0, getGameSetup(),
			turnTracker, seatController);
		testDriver = new ScriptedController(controller);
		gameScenario = new ScriptedPlayer(null, executor, actions);
		gameScenario.bindController(testDriver);
	}

	public void tearDown() {
		if (testDriver != null)
			testDriver.stop();
		testDriver = null;
		gameScenario = null;
	}

	public void start(BaseScenario scenario) {
		// make sure the test is reproducible
		GameSeed.setRandom(new Random(0));
		// Reset so that an abort from an earlier run does not fail this one.
		aborted = false;
		assertUiThread();
		scenario.setRunner(this);
		this.scenario = scenario;
		// Assigned before start(), so the assertScenarioThread at the top of run() passes on the
		// new thread.
		scenarioThread = new Thread(this);
		scenarioThread.start();
	}

	public boolean isRunning() {
		return scenario != null;
	}

	public void onResume(FenreNexActivity activity) {
		assertUiThread();
		if (isRunning()) {
			disableFocusable(activity.getContentView());
		}
		executor.resume();
	}

	public void onPause(FenreNexActivity activity) {
		assertUiThread();
		// A pause of any other activity leaves the loop running.
		if (activity == this.activity)
			executor.pause();
	}

	/**
	 * Should be called when a dialog is shown or removed
	 * 
	 * @param dialog
	 *        the dialog shown, or null
	 */
	public void onDialogShown(ActivityDialog dialog) {
		assertUiThread();
		this.dialog = dialog;
		if (dialog != null) {
			if (isRunning())
				disableFocusable(dialog.getContentView());
			// The shared listener takes one screenshot per dialog, on the first draw of any
			// listenable view in it, so the content has been laid out.
			if (autoDialog) {
				DrawListener drawListener = new DrawListener() {
					private boolean drawn = false;

					@Override
					public void onDraw(View view) {
						if (!drawn) {
							drawn = true;
							captureAutoDialog();
						}
					}
				};
				addDrawListener(dialog.getContentView(), drawListener);
			}
		}
	}

	void captureAutoDialog() {
		takeScreenshot("auto-dialog-" + (autoDialogCount++));
	}

	private void addDrawListener(View view, DrawListener drawListener) {
		if (view instanceof DrawListenable)
			((DrawListenable) view).setOnDrawListener(drawListener);
		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0, n = viewGroup.getChildCount(); i < n; i++) {
				View child = viewGroup.getChildAt(i);
				addDrawListener(child, drawListener);
			}
		}

	}

	@Override
	public void run() {
		// run() only works on the thread created by start(). Called directly, it throws.
		assertScenarioThread();
		MarketConfig.debugEnabled = true;
		logEvent("STARTED", "");
		try {
			scenario.run();
			// wait for everything to finish
			waitForIdle();
			// capture final screen
			checkpoint("final");
			logEvent("FINISHED", "");
			if (activity != null && finishOnEnd)
				runOnUiAndWait(new Runnable() {
					@Override
					public void run() {
						FenreNexActivity activity = getActivity();
						if (activity != null)
							activity.finish();
					}
				});
			// mark all done
			scenario = null;
			scenarioThread = null;
		} catch (Throwable ex) {
			System.err.println("CAUGHT EXCEPTION IN SCENARIO: "
				+ ex.getMessage());
			ex.printStackTrace();
			StringWriter writer = new StringWriter();
			ex.printStackTrace(new PrintWriter(writer));
			logEvent("ABORTED", writer.toString());
			// An aborted scenario ends as well: whoever waits for the activity is not left hanging.
			if (activity != null && finishOnEnd)
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activity.finish();
					}
				});
		}
	}

	/**
	 * Wait until there is nothing left running work.
	 */
	public void waitForIdle() {
		waitIdle(1000);
	}

	/**
	 * Sprite tasks are counted only when seat 0's move listener is a BaseScreen. Otherwise the
	 * sprite part of the check passes.
	 */
	public boolean isIdle() {
		MatchSession gameState = application.getGameRunner();
		GameController seatController = gameState.getSeatController(0);
		SpriteManager spriteManager = null;
		if (seatController != null) {
			Action moveListener = seatController.getController().getHost();
			if (moveListener != null && moveListener instanceof BaseScreen) {
				spriteManager = ((BaseScreen) moveListener).getMenuModel();
			}
		}
		boolean eventIdle = executor.isIdle();
		boolean backgroundIdle = backgroundLoop.isIdle();
		return eventIdle && backgroundIdle && (spriteManager == null || !spriteManager.hasPendingTasks());
	}

	/**
	 * Not allowed on the UI thread: runOnUiAndWait would run inline there and the sleep would
	 * block the UI. The two empty round-trips flush work queued before and during the sleep. It
	 * gives up after WAIT_LIMIT, and an interrupt only ends the sleep early.
	 */
	public void waitIdle(int spriteCheckDelay) {
		if (uiThread == Thread.currentThread())
			throw new RuntimeException("Cannot be called from ui thread!");
		for (long end = System.currentTimeMillis() + WAIT_LIMIT;;) {
			if (System.currentTimeMillis() > end)
				throw new RuntimeException("Timed out waiting for idle");
			runOnUiAndWait(new Runnable() {
				@Override
				public void run() {
				}
			});
			try {
				Thread.sleep(spriteCheckDelay);
			} catch (InterruptedException ex) {
				// wake-up call may have been caused by interrupt
			}
			// now try again on the UI thread
			runOnUiAndWait(new Runnable() {
				@Override
				public void run() {
				}
			});
			if (isIdle())
				break;
		}
	}

	/**
	 * On the UI thread the action runs inline, because waiting for the loop from there would
	 * deadlock.
	 */
	public void runOnUiAndWait(final Runnable action) {
		// trivial cases
		if (Thread.currentThread() == uiThread) {
			action.run();
			return;
		}
		// run action on the ui thread, and wait here
		assertScenarioThread();
		// The lock is taken before posting, and runAction locks the same object. The notify
		// therefore cannot happen before this thread is waiting.
		synchronized (action) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					runAction(action);
				}
			});
			try {
				action.wait();
			} catch (InterruptedException ex) {
				// The cause is null when the interrupt came from abort() rather than from a failed
				// action.
				throw new RuntimeException("Scenario interrupted", error);
			}
		}
	}

	/**
	 * Only checks that it is called from the scenario thread.
	 * 
	 * @param category
	 *        the category of the event
	 * @param description
	 *        the description of the event
	 */
	public boolean logEvent(String category, String description) {
		if (Thread.currentThread() != scenarioThread)
			throw new IllegalStateException("Must be called from scenario thread");
		return true;
	}

	private void saveRegression(String filename, byte[] content) {
		// only do when we have a regression name
		if (regressionName == null)
			return;
	}

	/**
	 * Clears selections and focus, waits until idle and takes a screenshot.
	 * 
	 * @param description
	 *        the name of the screenshot.
	 */
	public void checkpoint(final String description) {
		// Selections and focus are cleared before waiting, so the redraws they cause settle before
		// the screenshot.
		assertScenarioThread();
		// clear all relevant selections
		clearSelections();
		disableFocusables();
		// wait for activity to become idle
		waitForIdle();
		// take screenshot
		runOnUiAndWait(new Runnable() {
			@Override
			public void run() {
				takeScreenshot(description);
			}
		});
	}

	void takeScreenshot(final String description) {
		// Without a regression name this returns before the UI-thread check.
		if (regressionName == null) {
			System.err.println("ignoring regression check because no web-app registered");
			return;
		}
		assertUiThread();
		if (activity != null) {
			ReportPayload payload = activity.captureScreenshot(1);
			if (payload != null)
				saveRegression(description + ".png", payload.getData());
		}
	}

	/**
	 * Wait until a predicate is true.
	 * 
	 * @param predicate
	 *        the predicate to wait for.
	 */
	public void waitUntil(final ValueMatcher<ScenarioRunner> predicate) {
		// The predicate is evaluated on the UI thread and polled every 200 ms until WAIT_LIMIT.
		// An interrupted sleep is ignored, but after abort() the next runOnUiAndWait throws.
		assertScenarioThread();
		for (long end = System.currentTimeMillis() + WAIT_LIMIT;;) {
			if (System.currentTimeMillis() > end)
				throw new RuntimeException("Timed out waiting for " + predicate);
			runOnUiAndWait(new Runnable() {
				public void run() {
					setDone(predicate.matches(ScenarioRunner.this));
				}
			});
			if (done)
				break;
			else
				try {
					Thread.sleep(200);
				} catch (InterruptedException ignore) {
				}
		}
	}

	void setDone(boolean done) {
		this.done = done;
	}

	public void waitForViewEnabled(final int viewId) {
		waitUntil(new ValueMatcher<ScenarioRunner>() {
			@Override
			public boolean matches(ScenarioRunner runner) {
				View view = runner.findView(viewId);
				if (view == null)
					return false;
				// The view and every ancestor must be enabled and neither INVISIBLE nor GONE. The
				// walk stops at the first parent that is not a View.
				while (view != null) {
					if (view.isEnabled() == false)
						return false;
					int visibility = view.getVisibility();
					if (View.INVISIBLE == visibility || View.GONE == visibility)
						return false;
					ViewParent parent = view.getParent();
					if (parent instanceof View)
						view = (View) parent;
					else
						break;
				}
				return true;
			}
		});
	}

	public void waitForDialog(final Class<? extends ActivityDialog> dialogClass) {
		waitUntil(new ValueMatcher<ScenarioRunner>() {
			@Override
			public boolean matches(ScenarioRunner runner) {
				ActivityDialog dialog = runner.getDialog();
				if (dialog != null && dialogClass.isAssignableFrom(dialog.getClass())) {
					// As a side effect of matching, selections in the dialog are cleared on the UI
					// thread.
					clearSelection(dialog.getContentView());
					return true;
				}
				return false;
			}
		});
	}

	public void waitForDialogWithId(final Class<? extends ActivityDialog> dialogClass, final int id) {
		waitUntil(new ValueMatcher<ScenarioRunner>() {
			@Override
			public boolean matches(ScenarioRunner runner) {
				ActivityDialog dialog = runner.getDialog();
				if (dialog != null && dialogClass.isAssignableFrom(dialog.getClass())
					&& dialog.getDialogId() == id) {
					clearSelection(dialog.getContentView());
					return true;
				}
				return false;
			}
		});
	}

	public void waitForEventDialog(final Element element) {
		waitUntil(new ValueMatcher<ScenarioRunner>() {
			@Override
			public boolean matches(ScenarioRunner runner) {
				ActivityDialog dialog = runner.getDialog();
				if (dialog != null && dialog instanceof Source) {
					// Matches only the same Element instance.
					return ((Source) dialog).getElement() == element;
				}
				return false;
			}
		});
	}

	/**
	 * Dispatch the event of the given option of the current dialog, then dismiss the dialog.
	 */
	public void selectDialogOption(final int option) {
		runOnUiAndWait(new Runnable() {
			@Override
			public void run() {
				// Requires a current dialog that implements Source; otherwise this fails with a
				// NullPointerException or ClassCastException.
				ActivityDialog dialog = getDialog();
				Source dialogSource = (Source) dialog;
				Element element = dialogSource.getElement();
				element.dispatch(dialogSource.getEvent(option));
				dialog.dismiss();
			}
		});
	}

	/**
	 * Unlike clearViewSelection, this also hides EditText cursors and does not accept a null view.
	 */
	void clearSelection(View view) {
		if (view instanceof EditText)
			((EditText) view).setCursorVisible(false);
		if (view.isSelected())
			view.setSelected(false);
		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0, n = viewGroup.getChildCount(); i < n; i++) {
				View child = viewGroup.getChildAt(i);
				clearSelection(child);
			}
		}
	}

	/**
	 * Clear all selections, e.g. for screen shots.
	 */
	public void clearSelections() {
		assertScenarioThread();
		runOnUiAndWait(new Runnable() {
			@Override
			public void run() {
				clearSelectionsNow();
			}
		});
	}

	void clearSelectionsNow() {
		if (dialog != null)
			clearViewSelection(dialog.getContentView());
		if (activity != null)
			clearViewSelection(activity.getContentView());
	}

	void clearViewSelection(View view) {
		if (view == null)
			return;
		// clear this one
		if (view.isSelected())
			view.setSelected(false);
		// dive into viewGroup children
		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0, n = viewGroup.getChildCount(); i < n; i++) {
				View child = viewGroup.getChildAt(i);
				clearViewSelection(child);
			}
		}
	}

	/**
	 * Disable all focusables, to remove focus art
	 */
	public void disableFocusables() {
		assertScenarioThread();
		runOnUiAndWait(new Runnable() {
			@Override
			public void run() {
				disableFocusablesNow();
			}
		});
	}

	void disableFocusablesNow() {
		assertUiThread();
		if (activity != null)
			disableFocusable(activity.getContentView());
		if (dialog != null)
			disableFocusable(dialog.getContentView());
	}

	void disableFocusable(View view) {
		assertUiThread();
		view.setFocusable(false);
		// SeekBar derives from ProgressBar through AbsSeekBar, so it is excluded and stays
		// visible.
		if (view instanceof ProgressBar && !(view instanceof AbsSeekBar)) {
			ProgressBar progressBar = (ProgressBar) view;
			progressBar.setVisibility(View.INVISIBLE);
		}
		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0, n = viewGroup.getChildCount(); i < n; i++) {
				View child = viewGroup.getChildAt(i);
				disableFocusable(child);
			}
		}
	}

	public void waitUntilNoDialog() {
		waitUntil(new ValueMatcher<ScenarioRunner>() {
			@Override
			public boolean matches(ScenarioRunner runner) {
				return runner.getDialog() == null;
			}
		});
	}

	public void waitForActivity(final Class<? extends FenreNexActivity> activityClass) {
		waitUntil(new ValueMatcher<ScenarioRunner>() {
			@Override
			public boolean matches(ScenarioRunner value) {
				FenreNexActivity activity = value.getActivity();
				// Exact class match; subclasses of activityClass do not count.
				return activity != null && activity.getClass() == activityClass;
			}
		});
	}

	public void openOptionsMenu() {
		runOnUiAndWait(new Runnable() {
			@Override
			public void run() {
				getActivity().openOptionsMenu();
			}
		});
	}

	public void performMenuAction(final int id) {
		runOnUiAndWait(new Runnable() {
			@Override
			public void run() {
				getActivity().getOptionsMenu().performIdentifierAction(id, 0);
			}
		});
	}

	public GameControl getGameScenario() {
		return gameScenario;
	}

	public boolean hasScenario() {
		return gameScenario != null;
	}

	// ==========================================================================
	// ACTION + CHECKPOINT DRIVER API
	// ==========================================================================

	public GameControl waitForScenario() {
		waitForIdle();
		waitUntil(new ValueMatcher<ScenarioRunner>() {
			@Override
			public boolean matches(ScenarioRunner runner) {
				return runner.hasScenario();
			}
		});
		return gameScenario;
	}

	/**
	 * Block until there is a next action, and return it.
	 * 
	 * @return the next action
	 */
	public GameAction nextAction() {
		assertScenarioThread();
		// Blocks until setUpTest has created the scripted player.
		if (gameScenario == null)
			waitForScenario();
		return gameScenario.nextAction();
	}

	public void setTextOfView(final int viewId, final String text) {
		runOnUiAndWait(new Runnable() {
			@Override
			public void run() {
				TextView textView = (TextView) findView(viewId);
				textView.setText(text);
			}
		});
	}

	public void setSeekBarProgress(final int viewId, final int progress) {
		runOnUiAndWait(new Runnable() {
			@Override
			public void run() {
				SeekBar seekBar = (SeekBar) findView(viewId);
				seekBar.setProgress(progress);
			}
		});
	}

	void runAction(Runnable action) {
		assertUiThread();
		synchronized (action) {
			try {
				action.run();
			} catch (Throwable ex) {
				// keep the error so the interrupted scenario thread can report it
				error = ex;
				ThreadDumper.printThreadStack(scenarioThread, "Exception caught in action.run, scenario stack:");
				scenarioThread.interrupt();
				// Rethrown so the failure also surfaces on the UI thread.
				throw new RuntimeException(ex);
			}
			action.notify();
		}
	}

	/**
	 * Perform a click on a button.
	 * 
	 * @param buttonId
	 *        the button id.
	 */
	public void clickView(final int buttonId) {
		runOnUiAndWait(new Runnable() {
			@Override
			public void run() {
				performClickOnView(buttonId);
			}
		});
	}

	View findView(int viewId) {
		assertUiThread();
		// While a dialog is shown, only the dialog's views are searched.
		if (dialog == null)
			return activity.findViewById(viewId);
		else
			return dialog.findViewById(viewId);
	}

	void performClickOnView(int viewId) {
		View view = findView(viewId);
		if (view == null)
			throw new RuntimeException("View not found: " + viewId);
		if (view.isEnabled() == false)
			throw new RuntimeException("View not enabled: " + viewId);
		// now do the click
		view.performClick();
	}

	public void cancelDialog() {
		runOnUiAndWait(new Runnable() {
			@Override
			public void run() {
				cancelDialogNow();
			}
		});
	}

	void cancelDialogNow() {
		getDialog().cancel();
	}

	public Action getGameSetup() {
		return activity.getScreen();
	}

	public MatchSession getGameState() {
		return application.getGameRunner();
	}

	public void tap(final View view, final Point location) {
		// Down and up are two separate UI round-trips, so queued work may run between them.
		touchDown(view, location);
		touchUp(view, location);
	}

	public void touchDown(final View view, final Point location) {
		runOnUiAndWait(new Runnable() {
			@Override
			public void run() {
				touchDownNow(view, location);
			}
		});
	}

	public void touchUp(final View view, final Point location) {
		runOnUiAndWait(new Runnable() {
			@Override
			public void run() {
				touchUpNow(view, location);
			}
		});
	}

	public void touchMove(final View view, final Point location) {
		runOnUiAndWait(new Runnable() {
			@Override
			public void run() {
				touchMoveNow(view, location);
			}
		});
	}

	void touchDownNow(View view, Point location) {
		// Each event gets a fresh down time equal to its event time, so the down and up of a tap
		// carry different down times. The event goes straight to onTouchEvent, not through
		// dispatchTouchEvent, so touch listeners and parent interception are not involved. It is
		// recycled after dispatch.
		long downTime = System.currentTimeMillis();
		MotionEvent event = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, location.x, location.y, 0);
		view.onTouchEvent(event);
		event.recycle();
	}

	void touchMoveNow(View view, Point location) {
		long downTime = System.currentTimeMillis();
		MotionEvent event = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_MOVE, location.x, location.y, 0);
		view.onTouchEvent(event);
		event.recycle();
	}

	void touchUpNow(View view, Point location) {
		long downTime = System.currentTimeMillis();
		MotionEvent event = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_UP, location.x, location.y, 0);
		view.onTouchEvent(event);
		event.recycle();
	}

}
