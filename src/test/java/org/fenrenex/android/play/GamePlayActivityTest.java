package org.fenrenex.android.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.fenrenex.android.AppDriver;
import org.fenrenex.android.card.Hand;
import org.fenrenex.android.games.fantan.FanTanBoardView;
import org.fenrenex.android.games.fantan.FanTanGameView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h400dp-land-mdpi")
public class GamePlayActivityTest {

	@Test
	public void launcherReachesPlayWithTheBoardDealt() throws Exception {
		AppDriver driver = new AppDriver();
		GamePlayActivity activity = driver.launch(null);
		assertTrue(driver.runUntil(PlayState.PLAYING, 30000));
		driver.run(500);

		FanTanBoardView board = ((FanTanGameView) activity.getScreen()).getContent();
		Field name = org.fenrenex.android.sprite.TextSprite.class.getDeclaredField("text");
		name.setAccessible(true);
		String[] robots = { null, "Farrah", "Jason", "Senna" };
		for (int i = 0; i < 4; i++) {
			Hand hand = board.getHand(i);
			assertNotNull(hand.getCard(12));
			assertNull(hand.getCard(13));
			if (i > 0) {
				assertEquals(robots[i], name.get(hand.getNameLabel()));
			}
		}
	}
}
