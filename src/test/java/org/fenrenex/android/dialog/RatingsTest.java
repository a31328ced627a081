/*
 * Plays one Fan Tan match to its end through AppDriver and checks the ratings panel against
 * itself. The panel is read from the menu before the match, from the end-of-match dialog, from the
 * menu afterwards, and again after the application is created anew. ratingsShown opens and closes
 * the menu each time, so the screen is left as it was found. values flattens a rating list into
 * "name=value;" text. playUntilMatchEnd plays seat 0's turns and closes end-of-game dialogs until
 * the end-of-match dialog shows.
 */
package org.fenrenex.android.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.fenrenex.android.AppDriver;
import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.chart.ChartView;
import org.fenrenex.android.games.fantan.FanTanGameView;
import org.fenrenex.android.option.SettingsStore;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.play.PlayState;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.games.card.fantan.model.FanTanModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h400dp-land-mdpi")
public class RatingsTest {

	private final AppDriver driver = new AppDriver();

	/** The texts of the ratings dialog, opened from the menu as a user does. */
	private String ratingsShown() {
		// The menu is toggled open, then toggled again after the dialog closes, so repeated calls
		// start from the same screen.
		assertTrue(driver.tapOnScreen(R.id.g4a_menuToggle));
		assertTrue(driver.tapOnScreen(R.id.g4a_menuRatings));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof RatingDialog);
		String texts = values((ViewGroup) dialog.findViewById(R.id.g4a_ratingPanelRatingList));
		assertTrue(driver.tapInDialog(R.id.g4a_closeButton));
		assertTrue(driver.tapOnScreen(R.id.g4a_menuToggle));
		return texts;
	}

	/** Each rating's name and value as the panel shows them. */
	private static String values(ViewGroup list) {
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only ViewGroup children count as rows and other children are skipped. A row's first
			// child is the name and its second the value, giving text such as "Matches played=1;".
			if (list.getChildAt(i) instanceof ViewGroup) {
				ViewGroup row = (ViewGroup) list.getChildAt(i);
				all.append(((TextView) row.getChildAt(0)).getText()).append('=').append(((TextView) row.getChildAt(1)).getText()).append(';');
			}
		}
		return all.toString();
	}

	/** Plays the human's turns (a pass where one is offered, else the first card the board accepts) and closes the end-of-game dialogs. */
	private Dialog playUntilMatchEnd(GamePlayActivity activity) {
		boolean chartShown = false;
		// At most 20000 steps, each running the driver's clock for 200 ms plus any turn handling.
		for (int step = 0; step < 20000; step++) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof EndMatchDialog && dialog.isShowing()) {
				// the last game's scores with their chart came first
				assertTrue(chartShown);
				return dialog;
			}
			if (dialog instanceof EndGameDialog && dialog.isShowing()) {
				// Records whether this game's dialog showed a chart. The end-of-match branch above
				// requires this to be true.
				chartShown = find(dialog.getWindow().getDecorView(), ChartView.class).isShown();
				driver.run(3000);
				driver.tapInDialog(R.id.g4a_closeButton);
			}
			FanTanModel model = (FanTanModel) activity.getGameApplication().getGameModel();
			// Acts only on seat 0's turn in the MOVE stage, on the game screen, and once the
			// board's view manager has no pending tasks.
			if (model != null && model.getStage() == Stage.MOVE && model.getCurrentPlayer() == 0
					&& activity.getScreen() instanceof FanTanGameView) {
				FanTanGameView view = (FanTanGameView) activity.getScreen();
				if (!view.getContent().getViewManager().hasPendingTasks()) {
					// passes where the variant lets it: the hand keeps its cards and the match ends soon
					View pass = view.getContent().findViewById(R.id.passDialogPass);
					// performClick runs only when the pass button is shown. Otherwise the loop
					// below offers each hand index to accept until one is taken.
					boolean played = pass.isShown() && pass.performClick();
					for (int i = 0; i < model.getPlayerCards(0).size() && !played; i++) {
						played = view.accept(i);
					}
					// Up to 100 × 40 ms for the turn to leave seat 0.
					for (int t = 0; t < 100 && model.getCurrentPlayer() == 0 && model.getStage() == Stage.MOVE; t++) {
						driver.run(40);
					}
				}
			}
			driver.run(200);
		}
		throw new AssertionError("the match did not end");
	}

	@Test
	public void ratingsOfAPlayedMatchSurviveARestart() throws Exception {
		// Fastest animation and no round or game delays, saved before the launch so the launched
		// activity reads them.
		SettingsStore settings = ((GameApplication) RuntimeEnvironment.getApplication()).getOptionsEditor();
		settings.setAnimationSpeed(9);
		settings.setRoundDelay(0);
		settings.setGameDelay(0);
		settings.save(RuntimeEnvironment.getApplication());
		GamePlayActivity activity = driver.launch(null);
		assertTrue(driver.runUntil(PlayState.PLAYING, 30000));
		String before = ratingsShown();

		Dialog endOfMatch = playUntilMatchEnd(activity);
		String endOfMatchShown = values((ViewGroup) endOfMatch.findViewById(R.id.g4a_ratingPanelRatingList));
		assertTrue(driver.tapInDialog(R.id.g4a_closeButton));
		assertTrue(driver.runUntil(PlayState.PLAYING, 30000));
		String after = ratingsShown();
		// The match must change the ratings, and the menu must show exactly what the end-of-match
		// panel showed.
		assertNotEquals(before, after);
		assertEquals(endOfMatchShown, after);
		assertTrue(after.contains("Matches played=1;"));

		// restart: the activity goes, the application starts anew from its files
		driver.controller.pause().stop().destroy();
		GameApplication app = activity.getGameApplication();
		// Calls onCreate again on the same application object so it reloads from its saved files
		// before a new activity is launched.
		app.onCreate();
		driver.launch(null);
		assertTrue(driver.runUntil(PlayState.PLAYING, 30000));
		assertEquals(after, ratingsShown());
	}

	/**
	 * Depth-first in child order and includes the view itself. It returns the first instance of
	 * the type, or null if there is none.
	 */
	private static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
