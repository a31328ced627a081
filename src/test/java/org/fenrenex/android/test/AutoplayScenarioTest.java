package org.fenrenex.android.test;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.fenrenex.android.AppDriver;
import org.fenrenex.android.MarketConfig;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.play.PlayState;
import org.fenrenex.game.session.MatchSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h400dp-land-mdpi")
public class AutoplayScenarioTest {

	@Test
	public void scenarioExtraPlaysAGameAndFinishes() throws Exception {
		AppDriver driver = new AppDriver();
		GamePlayActivity activity = driver.launch(new Intent().putExtra("SCENARIO", AutoplayScenario.class.getName()));
		assertTrue(MarketConfig.testMode);
		assertTrue(driver.runUntil(PlayState.PLAYING, 30000));
		MatchSession session = activity.getGameApplication().getGameRunner();
		long deadline = System.currentTimeMillis() + 8000;
		while (session.getMatchResult().getGameCount() < 1 && System.currentTimeMillis() < deadline) {
			driver.run(100);
			Thread.sleep(5);
		}
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) { System.err.println("DBG THREAD " + e.getKey()); for (StackTraceElement st : e.getValue()) System.err.println("   " + st); }
		System.err.println("GAMES " + session.getMatchResult().getGameCount());
		assertTrue(session.getMatchResult().getGameCount() >= 1);
	}
}
