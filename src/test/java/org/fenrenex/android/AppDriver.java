package org.fenrenex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.play.PlayState;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Starts the app as Android does (the manifest's launcher entry) under Robolectric and gives it the input a
 * user would: taps on views of the screen or of the dialog on top.
 */
public class AppDriver {

	public ActivityController<GamePlayActivity> controller;

	public GamePlayActivity launch(Intent extras) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The app must declare a launcher entry; without one getLaunchIntentForPackage returns
		// null.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (extras != null) {
			launch.putExtras(extras);
		}
		@SuppressWarnings("unchecked")
		Class<GamePlayActivity> launcher = (Class<GamePlayActivity>) Class.forName(launch.getComponent().getClassName());
		// setup() runs create, start, post-create, resume and visible, as a real launch does.
		controller = Robolectric.buildActivity(launcher, launch).setup();
		return controller.get();
	}

	/**
	 * Lets the app run for the given time as a device shows it: the clock advances frame by frame and each frame
	 * draws the window, which Robolectric does not do by itself (the board's animations advance when it is drawn).
	 */
	public void run(long millis) {
		// Steps of 40 ms, about 25 frames a second. The last step is shortened: run(100) idles 40,
		// 40 and 20 ms.
		for (long t = 0; t < millis; t += 40) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(40, millis - t)));
			View window = controller.get().getWindow().getDecorView();
			// The window has zero size before layout, and a zero-size bitmap cannot be created.
			if (window.getWidth() > 0 && window.getHeight() > 0) {
				window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
			}
		}
	}

	/** Runs the looper until the activity is in the state, taking the first-run dialogs as a user: closes the help, accepts the options. */
	public boolean runUntil(PlayState state, long maxMillis) {
		GamePlayActivity activity = controller.get();
		// Checks every 100 ms of looper time. After maxMillis it gives up and returns whether the
		// state was reached.
		for (long t = 0; t < maxMillis && !activity.getStateMachine().isInState(state); t += 100) {
			// At most one dialog tap per round: the accept button is tapped only if no close
			// button was tapped.
			if (!tapInDialog(R.id.g4a_closeButton)) {
				tapInDialog(R.id.g4a_acceptButton);
			}
			run(100);
		}
		return activity.getStateMachine().isInState(state);
	}

	/** Taps the view of that id on the activity's screen, as a user would, and lets the looper run. */
	public boolean tapOnScreen(int id) {
		View view = controller.get().findViewById(id);
		// A hidden or absent view counts as not clicked. The looper runs either way.
		boolean clicked = view != null && view.isShown() && view.performClick();
		run(100);
		return clicked;
	}

	/** Long-presses the view of that id on the activity's screen. */
	public boolean longPressOnScreen(int id) {
		View view = controller.get().findViewById(id);
		boolean pressed = view != null && view.isShown() && view.performLongClick();
		run(100);
		return pressed;
	}

	/** Taps the view of that id in the dialog on top, if it shows one. */
	public boolean tapInDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the latest dialog, and only while it shows. Unlike the screen taps, this does not
		// run the looper.
		View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
		return view != null && view.isShown() && view.performClick();
	}
}
