/*
 * Robolectric tests that reports, replays and crash data from the running game reach a
 * GameServerStub, which is started before each test and stopped after it. Each launch passes the
 * stub's base URL in the URL extra and waits for play. await then polls what the stub received on
 * a path while real time and driver time pass. The tests cover a report typed into ReportActivity
 * and loaded back through GameServerClient, and stepping through recorded models in
 * ReplayActivity. They also cover eviction in ModelList and a crash written to crash.data while
 * the server is down, then sent at the next launch.
 */
package org.fenrenex.android.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.EditText;

import android.view.View;

import org.fenrenex.android.AppDriver;
import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.play.PlayState;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.gameserver.GameServerStub;
import org.fenrenex.gamestore.client.AccountType;
import org.fenrenex.gamestore.client.GameServerClient;
import org.fenrenex.gamestore.client.SavedGame;
import org.fenrenex.gameserver.GameServerStub.Received;
import org.fenrenex.games.card.fantan.FanTanGame;
import org.fenrenex.util.SoftwareVersion;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

/** Reports and crashes from the running game reach the game server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h400dp-land-mdpi")
public class ReportTest {

	private final AppDriver driver = new AppDriver();

	/**
	 * The crash test replaces this with a new stub, so stopServer stops whichever stub is current.
	 */
	private GameServerStub server;

	@Before
	public void startServer() throws Exception {
		server = new GameServerStub(new FanTanGame(new SoftwareVersion()));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * url can point at a stopped server, as in the crash test, and play must still begin.
	 */
	private GamePlayActivity launch(String url) throws Exception {
		Intent extras = new Intent();
		extras.putExtra("URL", url);
		GamePlayActivity activity = driver.launch(extras);
		assertTrue(driver.runUntil(PlayState.PLAYING, 30000));
		return activity;
	}

	/** Lets the looper and the app's sender threads run until the server has received that many on the path. */
	private List<Received> await(String path, int count) throws Exception {
		// Up to 100 rounds, each with 50 ms of real sleep and 50 ms of driver time. It returns
		// whatever arrived even if that is fewer than count, so a caller's get(0) fails on an
		// empty list.
		for (int i = 0; i < 100 && server.getReceived(path).size() < count; i++) {
			// The real sleep gives the app's sender threads time to do their network work
			// alongside the driver.
			Thread.sleep(50);
			driver.run(50);
		}
		return server.getReceived(path);
	}

	@Test
	public void reportFromTheMenuIsSubmittedWithWhatWasTyped() throws Exception {
		GamePlayActivity activity = launch(server.getBaseUrl());
		// reporting is switched on with a long press on the info button, then the report button shows
		assertTrue(driver.tapOnScreen(R.id.g4a_menuToggle));
		// Lets the menu open for 1500 ms before the long press.
		driver.run(1500);
		assertTrue(driver.longPressOnScreen(R.id.g4a_menuInfo));
		// Confirms the dialog that the long press opened.
		assertTrue(driver.tapInDialog(R.id.g4a_dialogButton0));
		driver.run(1500);
		// Opens the menu again to reach the report button.
		assertTrue(driver.tapOnScreen(R.id.g4a_menuToggle));
		assertTrue(driver.tapOnScreen(R.id.g4a_menuReport));

		Intent started = shadowOf(activity).getNextStartedActivity();
		// Turns the started intent into a real ReportActivity so its fields can be filled in.
		ReportActivity report = Robolectric.buildActivity(ReportActivity.class, started).setup().get();
		((EditText) report.findViewById(R.id.g4a_reportFieldSummary)).setText("cards overlap");
		((EditText) report.findViewById(R.id.g4a_reportFieldDetails)).setText("after the third move");
		((EditText) report.findViewById(R.id.g4a_reportFieldEmail)).setText("me@example.org");
		// Review must start ReplayActivity, and submitting still works afterwards on the same
		// report.
		assertTrue(report.findViewById(R.id.g4a_reportReviewGame).performClick());
		assertEquals(ReplayActivity.class.getName(),
				shadowOf(report).getNextStartedActivity().getComponent().getClassName());
		assertTrue(report.findViewById(R.id.g4a_reportSubmitButton).performClick());
		// The activity finishes at once on submit; the upload arrives later, which is why await is
		// used.
		assertTrue(report.isFinishing());

		Received received = await("submit-report", 1).get(0);
		JSONObject json = new JSONObject(received.text("report"));
		assertEquals("cards overlap", json.getString("summary"));
		assertEquals("after the third move", json.getString("details"));
		assertEquals("me@example.org", json.getString("email"));
		// The variant is sent as the decimal string of the options' variant id.
		assertEquals(String.valueOf(activity.getGameApplication().getOptions().getVariantId()), json.getString("variant"));
		// Besides the report text, the request must carry these five parts.
		assertTrue(received.parts.keySet().containsAll(List.of("screenshot", "seed", "moves", "model", "log")));
		assertEquals(0x89, received.parts.get("screenshot")[0] & 0xff); // a PNG

		// the reported game can be loaded back by its id, as LoadGameTask does
		GameServerClient client = activity.getGameApplication().getGameStoreClient();
		// Creating an account is expected to give null. The client then loads the game by the id
		// the stub gave the report.
		assertNull(client.requestAccount(client.getCreateAccountUrl(), AccountType.FENRENEX, "tester", "secret7", null, "t@example.org"));
		SavedGame game = client.loadGame(received.id);
		// The loaded model must rebuild the same seed string that was submitted, and its move
		// count must match the application's.
		assertEquals(received.text("seed"), GameSeed.fromModel(game.getModel()).toString());
		assertEquals(activity.getGameApplication().getMoves().size(), game.getMoves().size());
	}

	@Test
	public void replayStepsThroughThePlayedGame() throws Exception {
		GamePlayActivity activity = launch(server.getBaseUrl());
		GameApplication app = activity.getGameApplication();
		// This list keeps growing while the game runs, so the final step check below reads its
		// size again.
		ModelList recorded = app.getMatchReport().getModelList();
		Canvas screen = new Canvas(Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888));
		// Runs until at least 8 models are recorded or 60000 ms of driver time pass.
		for (int t = 0, played = 0; t < 60000 && recorded.size() < 8; t += 100) {
			driver.run(100);
			activity.getContentView().draw(screen); // a frame: the board's animations advance as they are drawn
			// played holds the list size at the last move made for seat 0. The human therefore
			// plays the robot's advice at most once for each change in the list.
			if (app.getGameModel().isHintAvailable(0) && played != recorded.size()) {
				played = recorded.size();
				activity.getGameController().getSeatController(0).getController().applyMove(app.getRobotMove());
			}
		}
		int last = recorded.size() - 1;
		// At least 8 models, so the step indexes below, up to 5, stay in range.
		assertTrue(last >= 7);

		driver.controller.pause(); // the replay comes to the front
		// Built without an intent, it opens at the last recorded step, as the next assert checks.
		ReplayActivity replay = Robolectric.buildActivity(ReplayActivity.class).setup().get();
		Field step = ReplayActivity.class.getDeclaredField("stepIndex");
		step.setAccessible(true);
		assertEquals(last, step.get(replay));
		int[] taps = { R.id.g4a_replayPrevStep, R.id.g4a_replayFirst, R.id.g4a_replayNextStep, R.id.g4a_replayNextPage,
				R.id.g4a_replayPrevPage, R.id.g4a_replayLast };
		// Expected step after each tap: previous from last gives last - 1; first gives 0; next
		// gives 1. Next page from 1 gives 5, a jump of 4; previous page gives 1 again; last gives
		// the end.
		int[] steps = { last - 1, 0, 1, 5, 1, last };
		for (int i = 0; i < taps.length; i++) {
			View button = replay.findViewById(taps[i]);
			// A disabled button fails here, with the tap's index in the message.
			assertTrue("tap " + i, button.isEnabled() && button.performClick());
			// Twenty rounds of 100 ms, each drawing a frame, let the move to the new step run its
			// course.
			for (int t = 0; t < 20; t++) {
				driver.run(100);
				replay.getContentView().draw(screen);
			}
			assertEquals("step " + i, i == 5 ? recorded.size() - 1 : steps[i], step.get(replay)); // the recorded list is live
		}
		assertTrue(replay.getContentView().findViewById(R.id.g4a_replayClose).performClick());
		assertTrue(replay.isFinishing());
	}

	@Test
	public void modelListEvictsAnEntryThatWasReadBack() throws Exception {
		GameModel model = launch(server.getBaseUrl()).getGameApplication().getGameModel();
		// A separate list, filled with the same model each time.
		ModelList list = new ModelList();
		list.add(model);
		// Reading entry 0 back comes before the adds, since eviction after a read-back is the case
		// under test.
		list.get(0);
		// The loop ends only when an add leaves the size unchanged, that is when an entry is
		// evicted. Without eviction it never stops.
		for (int size = 1; list.size() == size; size++) {
			list.add(model); // at the memory limit the oldest entry goes
		}
		// More than one entry must be kept before the first eviction.
		assertTrue(list.size() > 1);
	}

	@Test
	public void crashIsWrittenAndSentAtTheNextStart() throws Exception {
		// the server is down when the app crashes: the report stays on disk
		String url = server.getBaseUrl();
		// With the server stopped, sending the crash fails, so crash.data must stay on disk.
		server.stop();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { }); // the platform's own handler, under the app's
		GamePlayActivity activity = launch(url);
		// The exception is not caught on this thread, so it goes to the default handler in place
		// after launch, which is expected to write crash.data.
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("boom in the game");
		}, "GameWorker");
		crashing.start();
		// join waits until the thread, and its handler, have finished, so the file can be checked
		// straight away.
		crashing.join();
		assertTrue(activity.getFileStreamPath("crash.data").exists());
		// Full teardown before the second launch on the same driver.
		driver.controller.pause().stop().destroy();

		// A new stub, whose URL the next launch is given; the saved crash must reach it.
		server = new GameServerStub(new FanTanGame(new SoftwareVersion()));
		activity = launch(server.getBaseUrl());
		Received received = await("submit-crash", 1).get(0);
		JSONObject json = new JSONObject(received.text("report"));
		assertEquals("Crash", json.getString("category"));
		assertTrue(json.getString("summary").contains("boom in the game"));
		assertTrue(json.getString("details").contains("IllegalStateException"));
		// The file may be deleted after the send completes, so the test polls up to 40 times at 50
		// ms, about 2 s.
		for (int i = 0; i < 40 && activity.getFileStreamPath("crash.data").exists(); i++) {
			Thread.sleep(50);
		}
		assertTrue(!activity.getFileStreamPath("crash.data").exists());
	}
}
