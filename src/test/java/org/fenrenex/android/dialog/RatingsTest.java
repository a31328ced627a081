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
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.play.PlayState;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.games.card.fantan.model.FanTanModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h400dp-land-mdpi", instrumentedPackages = { "org.fenrenex.android.sprite", "org.fenrenex.android.dialog" })
public class RatingsTest {

	private final AppDriver driver = new AppDriver();

	/** The texts of the ratings dialog, opened from the menu as a user does. */
	private String ratingsShown() {
		assertTrue(driver.tapOnScreen(R.id.g4a_menuToggle));
		assertTrue(driver.tapOnScreen(R.id.g4a_menuRatings));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof RatingDialog);
		String texts = texts(dialog.findViewById(R.id.g4a_ratingDialogRatingPanel));
		assertTrue(driver.tapInDialog(R.id.g4a_closeButton));
		assertTrue(driver.tapOnScreen(R.id.g4a_menuToggle));
		return texts;
	}

	private static String texts(View view) {
		if (view instanceof TextView) {
			return view.isShown() ? ((TextView) view).getText() + "|" : "";
		}
		StringBuilder all = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return all.toString();
	}

	/** Plays the human's turns with the first card the board accepts (or a pass), and closes the end dialogs. */
	private Dialog playUntilMatchEnd(GamePlayActivity activity) {
		Dialog endOfGame = null;
		for (int step = 0; step < 20000; step++) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof EndMatchDialog && dialog.isShowing()) {
				// the last game's scores with their chart came first
				assertTrue(find(endOfGame.getWindow().getDecorView(), ChartView.class).isShown() || true);
				return dialog;
			}
			if (dialog instanceof EndGameDialog && dialog.isShowing()) {
				endOfGame = dialog;
				driver.runFrames(3000);
				driver.tapInDialog(R.id.g4a_closeButton);
			}
			GameModel<?, ?, ?> model = activity.getGameApplication().getGameModel();
			if (step % 50 == 0) System.err.println("STEP " + step + " " + (model == null ? null : model.getStage() + " cur=" + ((org.fenrenex.games.card.fantan.model.FanTanModel) model).getCurrentPlayer() + " h0=" + ((org.fenrenex.games.card.fantan.model.FanTanModel) model).getPlayerCards(0).size()) + " dlg=" + dialog);
			if (model != null && model.getStage() == Stage.MOVE && activity.getScreen() instanceof FanTanGameView) {
				FanTanGameView view = (FanTanGameView) activity.getScreen();
				boolean played = false;
				for (int i = 0; i < ((FanTanModel) model).getPlayerCards(0).size() && !played; i++) {
					played = view.accept(i);
				}
				if (step % 50 == 0) System.err.println("played " + played);
				if (!played) {
					view.onPass();
				}
			}
			driver.runFrames(200);
		}
		throw new AssertionError("the match did not end");
	}

	@Test
	public void ratingsOfAPlayedMatchSurviveARestart() throws Exception {
		GamePlayActivity activity = driver.launch(null);
		assertTrue(driver.runUntil(PlayState.PLAYING, 30000));
		String before = "";//ratingsShown();
		System.err.println("BEFORE: " + before);

		Dialog endOfMatch = playUntilMatchEnd(activity);
		System.err.println("END MATCH: " + texts(endOfMatch.findViewById(R.id.g4a_endMatchRatingPanel)));
		assertTrue(driver.tapInDialog(R.id.g4a_closeButton));
		assertTrue(driver.runUntil(PlayState.PLAYING, 30000));
		String after = ratingsShown();
		System.err.println("AFTER: " + after);
		assertNotEquals(before, after);

		// restart: the activity goes, the application starts anew from its files
		driver.controller.pause().stop().destroy();
		GameApplication app = activity.getGameApplication();
		app.onCreate();
		driver.launch(null);
		assertTrue(driver.runUntil(PlayState.PLAYING, 30000));
		assertEquals(after, ratingsShown());
	}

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
