/*
 * Robolectric tests of the hint and time machine buttons in the running game's menu, with and
 * without purchases. Each test launches through playUntilOwnTurnAndOpenMenu. It waits for play and
 * for seat 0 to have a hint available, then opens the menu. Purchases are set with
 * BillingHelper.markPaidForTest before launch and cleared after every test, so none carries into
 * the next test. The overlay helper reads the private gameView and its overlay field by reflection
 * to see what, if anything, is drawn over the board.
 */
package org.fenrenex.android.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.fenrenex.android.AppDriver;
import org.fenrenex.android.R;
import org.fenrenex.android.billing3.BillingHelper;
import org.fenrenex.android.games.fantan.FanTanMoveAnimation;
import org.fenrenex.android.report.ReplayActivity;
import org.fenrenex.android.shop.ShopDialog;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The hint and the time machine from the running game's menu: behind the purchase checks, working once paid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h400dp-land-mdpi")
public class PurchaseGateTest {

	private final AppDriver driver = new AppDriver();

	/**
	 * Set by playUntilOwnTurnAndOpenMenu; waitForOwnTurn and overlay read it, so they need that
	 * call first.
	 */
	private GamePlayActivity activity;

	@After
	public void clearPurchases() {
		// Runs after every test, even a failed one.
		BillingHelper.clearPaidForTest();
	}

	/** Launches and opens the menu from its button once it is the human's turn. */
	private void playUntilOwnTurnAndOpenMenu() throws Exception {
		activity = driver.launch(null);
		assertTrue(driver.runUntil(PlayState.PLAYING, 30000));
		waitForOwnTurn();
		assertTrue(activity.findViewById(R.id.g4a_menuToggle).performClick());
		// Gives the menu 1500 ms to open before its buttons are clicked.
		driver.run(1500);
	}

	private void waitForOwnTurn() {
		// Polls in 100 ms steps for at most 60000 ms of driver time, taking a hint available for
		// seat 0 as the human's turn. The assert after the loop fails the test if time runs out.
		for (int t = 0; t < 60000 && !activity.getGameApplication().getGameModel().isHintAvailable(0); t += 100) {
			driver.run(100);
		}
		assertTrue(activity.getGameApplication().getGameModel().isHintAvailable(0));
	}

	/**
	 * Returns null when nothing is drawn over the board.
	 */
	private Object overlay() throws Exception {
		Field view = GamePlayActivity.class.getDeclaredField("gameView");
		view.setAccessible(true);
		Field overlay = OverlayView.class.getDeclaredField("overlay");
		overlay.setAccessible(true);
		return overlay.get(view.get(activity));
	}

	@Test
	public void withoutPurchaseHintAndTimeMachineLeadToTheShop() throws Exception {
		playUntilOwnTurnAndOpenMenu();
		// Without a purchase, neither the premium flag nor the licensed flag may be set.
		assertFalse(activity.isPremium() || activity.isLicensed());

		int[] buttons = { R.id.g4a_menuHint, R.id.g4a_menuTimeMachine };
		// Both buttons must open the shop. It is closed after each click, so the next click starts
		// from the game.
		for (int id : buttons) {
			assertTrue(activity.findViewById(id).isShown());
			assertTrue(activity.findViewById(id).performClick());
			driver.run(200);
			assertTrue(ShadowDialog.getLatestDialog() instanceof ShopDialog);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			assertTrue(driver.tapInDialog(R.id.g4a_closeButton));
			driver.run(200);
		}
		// After both clicks nothing is drawn over the board and no activity was started.
		assertNull(overlay());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void paidHintDrawsTheRobotMoveAsAnArrow() throws Exception {
		// The hint purchase sets isPremium but not isLicensed, as the asserts after launch check.
		BillingHelper.markPaidForTest("hint");
		playUntilOwnTurnAndOpenMenu();
		assertTrue(activity.isPremium());
		assertFalse(activity.isLicensed());

		// the deal varies: while the robot's advice is a pass (no arrow), the user passes and asks again
		for (int turn = 0; turn < 13 && !(overlay() instanceof FanTanMoveAnimation); turn++) {
			// A try after the first means the last advice was a pass. The test passes too, to move
			// the game on, and waits for its next turn. There are at most 13 tries.
			if (turn > 0) {
				assertTrue(activity.findViewById(R.id.passDialogPass).performClick());
				driver.run(200);
				waitForOwnTurn();
			}
			assertTrue(activity.findViewById(R.id.g4a_menuHint).performClick());
			driver.run(200);
		}
		// Fails if none of the 13 tries drew an arrow.
		assertTrue(overlay() instanceof FanTanMoveAnimation);
		((FanTanMoveAnimation) overlay()).draw(new Canvas(Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888)));
		// A paid hint must not open the shop.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ShopDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void paidTimeMachineOpensTheReplayOfTheRecordedGame() throws Exception {
		// The time machine purchase sets isLicensed but not isPremium.
		BillingHelper.markPaidForTest("time_machine");
		playUntilOwnTurnAndOpenMenu();
		assertTrue(activity.isLicensed());
		assertFalse(activity.isPremium());
		// The replay needs recorded models, so the list must not be empty before the click.
		assertTrue(activity.getGameApplication().getMatchReport().getModelList().size() > 0);

		assertTrue(activity.findViewById(R.id.g4a_menuTimeMachine).performClick());
		// Robolectric records the started intent on the shadow, and the test reads it back to
		// check which activity was asked for.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReplayActivity.class.getName(), started.getComponent().getClassName());
	}
}
