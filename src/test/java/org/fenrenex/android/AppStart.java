package org.fenrenex.android;

import android.content.Intent;

import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.play.PlayEvent;
import org.fenrenex.android.play.PlayState;
import org.fenrenex.android.report.ReportPayload;
import org.fenrenex.statemachine.AbstractTransitionListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: Robolectric plays Android's part. It launches the manifest's launcher activity, lets the main looper
 * run (closing the help and accepting the options as a user would on a first start) until the game plays, then
 * writes the screen to a PNG. Run with: mvn -B test -Dtest=AppStart [-Dscreen=target/screen.png] [-Durl=SERVER]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp-land-mdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		AppDriver driver = new AppDriver();
		String url = System.getProperty("url"); // the game server, e.g. the stand-in's base URL
		GamePlayActivity activity = driver.launch(url == null ? null : new Intent().putExtra("URL", url));
		// Holds the last target state named by the listener, and reads START until a transition is
		// logged.
		final StringBuilder last = new StringBuilder("START");
		activity.getStateMachine().listen(new AbstractTransitionListener<PlayState, PlayEvent>("start") {
			@Override
			protected void log(String message) {
				System.out.println(message);
				last.setLength(0);
				// Expects messages shaped like "... to STATE on EVENT"; the text between " to "
				// and " on " is kept.
				last.append(message.substring(message.indexOf(" to ") + 4, message.indexOf(" on ")));
			}
		});
		// The result is not asserted: the screen is written even if PLAYING is never reached, and
		// the printed last state shows how far the app got.
		driver.runUntil(PlayState.PLAYING, 60000);
		// Three more seconds of frames, so the board's animations settle before the capture.
		driver.run(3000);
		String file = System.getProperty("screen", "target/screen.png");
		ReportPayload screen = activity.captureScreenshot(1);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(screen.getData());
		}
		System.out.println("State reached: " + last + "; screen written to " + file);
	}
}
