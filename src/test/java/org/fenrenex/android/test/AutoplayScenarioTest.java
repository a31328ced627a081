package org.fenrenex.android.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MenuItem;

import org.fenrenex.android.AppDriver;
import org.fenrenex.android.MarketConfig;
import org.fenrenex.android.R;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.play.PlayState;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.session.MatchSession;
import org.fenrenex.games.card.fantan.model.FanTanModel;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** The in-app scenario harness driving the real UI: launched by the SCENARIO extra, and autoplay from the options menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h400dp-land-mdpi")
public class AutoplayScenarioTest {

	private final AppDriver driver = new AppDriver();

	private GamePlayActivity activity;

	/** A scenario launch sets test mode for the process; the next test class starts as a fresh process would. */
	@After
	public void leaveTestMode() {
		// Test mode is static, so a scenario launch would otherwise leave it set for the next
		// test.
		MarketConfig.testMode = false;
	}

	/** Runs the looper and draws frames while the scenario thread works, until the condition holds or real time runs out. */
	private boolean runWhile(java.util.function.BooleanSupplier notYet, long maxMillis) {
		// Limited by wall-clock time, not looper time. The condition is checked before each 120 ms
		// run, so a condition already met returns true at once. Returns false on timeout.
		for (long end = System.currentTimeMillis() + maxMillis; notYet.getAsBoolean();) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			driver.run(120);
		}
		return true;
	}

	private int humanCards() {
		return ((FanTanModel) activity.getGameApplication().getGameModel()).getPlayerCards(0).size();
	}

	@Test
	public void scenarioExtraPlaysAGameAndFinishes() throws Exception {
		activity = driver.launch(new Intent().putExtra("SCENARIO", AutoplayScenario.class.getName()));
		assertTrue(MarketConfig.testMode);
		assertTrue(driver.runUntil(PlayState.PLAYING, 30000));
		final MatchSession session = activity.getGameApplication().getGameRunner();
		// Waits until one finished game has been counted.
		assertTrue(runWhile(() -> session.getMatchResult().getGameCount() < 1, 120000));

		// The end-of-game dialog closes itself during autoplay, and the next game is dealt.
		assertTrue(runWhile(() -> humanCards() != 13 || activity.getGameApplication().getGameModel().getPublicModel().getStage() != Stage.MOVE, 60000));

		// AutoplayScenario plays until stopped; its end finishes the activity.
		Field scenario = ScenarioRunner.class.getDeclaredField("scenario");
		scenario.setAccessible(true);
		((BaseScenario) scenario.get(activity.getGameApplication().getTestHarness())).stop();
		assertTrue(runWhile(() -> !activity.isFinishing(), 60000));
	}

	@Test
	public void menuAutoplayPlaysUnattendedAndStops() throws Exception {
		activity = driver.launch(null);
		assertFalse(MarketConfig.testMode);
		assertTrue(driver.runUntil(PlayState.PLAYING, 30000));
		activity.openOptionsMenu();
		final MenuItem item = activity.getOptionsMenu().findItem(4);
		// Shown only to premium accounts or billing builds: hidden on the shipped configuration, so the
		// test calls what the item calls.
		assertFalse(item.isVisible());
		// The same item toggles autoplay, and its title switches between start and stop.
		activity.onMenuItemClick(item);
		assertEquals(activity.getString(R.string.g4a_menuScenarioStop), item.getTitle().toString());
		final int cards = humanCards();
		// At least two of the human's cards must be played without any input.
		assertTrue(runWhile(() -> humanCards() > cards - 2, 60000));

		activity.onMenuItemClick(item);
		assertEquals(activity.getString(R.string.g4a_menuScenarioStart), item.getTitle().toString());
		final ScenarioRunner runner = activity.getGameApplication().getTestHarness();
		// Waits until the runner reports that it has stopped.
		assertTrue(runWhile(runner::isRunning, 60000));
		// Stopped: the human's turn now waits for the user.
		int left = humanCards();
		// Five seconds with no card played shows that the human's turn is no longer being played
		// for them.
		driver.run(5000);
		assertEquals(left, humanCards());
		assertTrue(activity.getGameApplication().getGameModel().isTurn(0));
		assertFalse(activity.isFinishing());
	}
}
