/*
 * Robolectric tests of how the game activity starts and of its pause and resume, with a check of
 * OverlayView's draw order. The first test launches and waits for play, then checks the four hands
 * on the board and reads the seat name labels by reflection. The second runs with the Noting
 * application to record the start and stop callbacks. It then draws a bare OverlayView that has
 * one child and an overlay to check which is drawn first.
 */
package org.fenrenex.android.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import org.fenrenex.android.AppDriver;
import org.fenrenex.android.card.Hand;
import org.fenrenex.android.games.fantan.FanTanBoardView;
import org.fenrenex.android.games.fantan.FanTanApplication;
import org.fenrenex.android.games.fantan.FanTanGameView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h400dp-land-mdpi")
public class GamePlayActivityTest {

	@Test
	public void launcherReachesPlayWithTheBoardDealt() throws Exception {
		AppDriver driver = new AppDriver();
		GamePlayActivity activity = driver.launch(null);
		assertTrue(driver.runUntil(PlayState.PLAYING, 30000));
		// Runs a further 500 ms after play begins before the hands are read.
		driver.run(500);

		FanTanBoardView board = ((FanTanGameView) activity.getScreen()).getContent();
		// The label's text is private to TextSprite and is read by reflection, so renaming that
		// field makes getDeclaredField fail.
		Field name = org.fenrenex.android.sprite.TextSprite.class.getDeclaredField("text");
		name.setAccessible(true);
		// Seat 0 is the human and has no expected name, so names are checked only for seats 1 to
		// 3.
		String[] robots = { null, "Farrah", "Jason", "Senna" };
		for (int i = 0; i < 4; i++) {
			Hand hand = board.getHand(i);
			// A card at index 12 and none at 13 fixes each hand at 13 cards.
			assertNotNull(hand.getCard(12));
			assertNull(hand.getCard(13));
			if (i > 0) {
				assertEquals(robots[i], name.get(hand.getNameLabel()));
			}
		}
	}

	/** The app, noting what it is told of the game. */
	public static class Noting extends FanTanApplication {
		/**
		 * Filled in the order the callbacks arrive, so the test can compare the whole sequence.
		 */
		final List<String> told = new ArrayList<>();

		@Override
		public void onGameStarted() {
			told.add("started");
		}

		@Override
		public void onGameStopped() {
			told.add("stopped");
		}
	}

	@Test
	@Config(application = Noting.class)
	public void pauseStopsTheGameResumeStartsItAndTheOverlayCoversTheBoard() throws Exception {
		AppDriver driver = new AppDriver();
		driver.launch(null);
		// Launching gives the first "started". Pause and then resume must add a "stopped" and
		// another "started", in that order.
		driver.controller.pause().resume();
		assertEquals(List.of("started", "stopped", "started"), ((Noting) RuntimeEnvironment.getApplication()).told);

		List<String> drawn = new ArrayList<>();
		Context context = RuntimeEnvironment.getApplication();
		// Built outside any activity, so only OverlayView's own drawing is tested.
		OverlayView view = new OverlayView(context);
		view.addView(new View(context) {
			@Override
			protected void onDraw(Canvas canvas) {
				drawn.add("child");
			}
		}, new LinearLayout.LayoutParams(50, 50));
		view.setOverlay(canvas -> drawn.add("overlay"));
		// Measured and laid out at exactly 50 by 50, so the child has a size and is drawn.
		view.measure(View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 50, 50);
		view.draw(new Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)));
		// The child is drawn before the overlay, so the overlay ends up on top of it.
		assertEquals(List.of("child", "overlay"), drawn);
	}
}
