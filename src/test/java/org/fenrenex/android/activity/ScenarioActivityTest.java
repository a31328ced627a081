/*
 * Runs a FanTan deal through ScenarioActivity and checks the EventLoop that such scenarios wait
 * on, all under Robolectric. DealScenario is handed to the activity by class name through the
 * SCENARIO extra. It needs setExecutor and setListener before playScenario, because every step it
 * takes is queued on that executor. The first test drives runEvents, run and clearQueue from
 * several threads and watches their states. The second test launches the activity with screenshot
 * and result extras. It pumps the main looper and draws the window until the activity finishes,
 * then checks the result code, the result file and one PNG per mark.
 */
package org.fenrenex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.fenrenex.android.util.EventLoop;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.action.ActionFactory;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.option.PlayerOptionsImpl;
import org.fenrenex.game.session.MatchSession;
import org.fenrenex.game.session.SeatControllerFactory;
import org.fenrenex.game.test.AbstractScenario;
import org.fenrenex.game.test.TestEnvironment;
import org.fenrenex.games.card.fantan.FanTanGame;
import org.fenrenex.games.card.fantan.FanTanOptions;
import org.fenrenex.schedule.ControlledScheduler;
import org.fenrenex.util.SoftwareVersion;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp-land-mdpi")
public class ScenarioActivityTest {

	/** An engine scenario as a caller hands it in: deals a match on the activity's board, marks "ready" on seat 0's turn. */
	public static class DealScenario extends AbstractScenario implements TestEnvironment {
		/**
		 * Used by every step of playScenario and handed to the MatchSession. A null executor fails
		 * at the first enqueue.
		 */
		private ControlledScheduler executor;
		private ActionFactory listener;
		/**
		 * Volatile because it is written inside a queued step and read by the polling loop below,
		 * which need not run on the same thread.
		 */
		private volatile boolean humanToMove;

		public TestEnvironment getEnvironment() {
			return this;
		}

		public void setExecutor(ControlledScheduler executor) {
			this.executor = executor;
		}

		public void setListener(ActionFactory listener) {
			this.listener = listener;
		}

		public void playScenario() {
			final FanTanGame spec = new FanTanGame(new SoftwareVersion(1, 0, 0, null));
			final MatchSession session = new MatchSession(spec.getFactory(),
					new SeatControllerFactory(spec.getControllerFactory(), listener, spec.getUiFactory()), executor);
			executor.enqueue(new Runnable() {
				public void run() {
					// One queued step named "deal" starts the match and seats the human at seat 0,
					// then robots at seats 1 to 3.
					session.startMatch((FanTanOptions) spec.createOptions().createOptions(), 1, new GameSeed(new long[] { 11, 12, 13, 14, 15 }));
					session.join(new PlayerInfo("me", 0, false), new PlayerOptionsImpl());
					for (int seat = 1; seat < 4; seat++) {
						session.joinAsRobot(new PlayerInfo("@Fanny", seat, true), new PlayerOptionsImpl());
					}
				}
			}, "deal");
			// Each pass queues a fresh check behind whatever the session has queued and then runs
			// the queue. If the robots need three passes to reach seat 0's turn, the fourth check
			// sets the flag and the loop stops. The loop gives up after 30 s of wall-clock time.
			for (long end = System.currentTimeMillis() + 30000; !humanToMove && System.currentTimeMillis() < end;) {
				executor.enqueue(new Runnable() {
					public void run() {
						// Both conditions must hold: the public stage is MOVE and the model says
						// it is seat 0's turn.
						humanToMove = session.getModel().getPublicModel().getStage() == Stage.MOVE && session.getModel().isTurn(0);
					}
				}, null);
				executor.runEvents();
			}
			if (!humanToMove) {
				throw new IllegalStateException("seat 0 never got the turn");
			}
			// An empty step whose only content is its name "ready", one of the marks in the test's
			// WHEN extra. The runEvents after it makes it execute.
			executor.enqueue(new Runnable() {
				public void run() {
				}
			}, "ready");
			executor.runEvents();
		}
	}

	/** A daemon thread blocked in the loop's runEvents, or in the state it is in after 5 s. */
	private static Thread waiting(Runnable run, Thread.State state) throws InterruptedException {
		// Daemon, so a thread left blocked in runEvents does not keep the JVM alive after the
		// test.
		Thread thread = new Thread(run);
		thread.setDaemon(true);
		thread.start();
		// Polls every 10 ms at most 500 times (5 s). It returns the thread whether or not it
		// reached the state, so callers must assert the state themselves.
		for (int i = 0; i < 500 && thread.getState() != state; i++) {
			Thread.sleep(10);
		}
		return thread;
	}

	@Test
	public void runEventsWaitsForItsOwnMarkerAndClearQueueReleasesEveryWaiter() throws Exception {
		final EventLoop loop = new EventLoop();
		// Each thread calls runEvents and parks in WAITING until its own marker has run.
		Thread a = waiting(loop::runEvents, Thread.State.WAITING), b = waiting(loop::runEvents, Thread.State.WAITING),
				c = waiting(loop::runEvents, Thread.State.WAITING);
		loop.run(); // a's marker
		a.join(5000);
		// Gives b and c time to wake by mistake before their states are asserted.
		Thread.sleep(100);
		assertEquals(Thread.State.TERMINATED, a.getState());
		assertEquals(Thread.State.WAITING, b.getState());
		assertEquals(Thread.State.WAITING, c.getState());
		loop.clearQueue(); // drops b's and c's markers
		b.join(5000);
		c.join(5000);
		assertFalse(b.isAlive() || c.isAlive());

		// a thread entering runEvents while another holds the loop's monitor (as run and clearQueue do) does not deadlock it
		Thread holder = waiting(() -> {
			// The holder takes the loop's monitor, starts a thread into runEvents and waits until
			// that thread is BLOCKED on the monitor. Still holding the monitor, it then calls
			// clearQueue. The holder must reach TERMINATED within the 5 s, or the assertion below
			// fails.
			synchronized (loop) {
				try {
					waiting(loop::runEvents, Thread.State.BLOCKED);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				loop.clearQueue();
			}
		}, Thread.State.TERMINATED);
		assertFalse(holder.isAlive());
	}

	/**
	 * A new folder for each test, holding both the screenshots and the result file.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void runsTheNamedScenarioAndWritesScreenshotsAndResult() throws Exception {
		File result = new File(dir.getRoot(), "out/result.txt");
		// The SCREENSHOT pattern takes a mark and a count. The mark "ready" with count 1 becomes
		// shots/ready-1.png, as the checks at the end expect. WHEN lists the marks to capture,
		// DONE names the result file, and FINISH asks the activity to finish.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScenarioActivity.class)
				.putExtra("SCENARIO", DealScenario.class.getName())
				.putExtra("SCREENSHOT", dir.getRoot() + "/shots/{mark}-{count}.png")
				.putExtra("WHEN", "ready, end")
				.putExtra("DONE", result.getPath())
				.putExtra("FINISH", "true");
		// setup drives the activity through create, start and resume.
		ActivityController<ScenarioActivity> controller = Robolectric.buildActivity(ScenarioActivity.class, intent).setup();
		ScenarioActivity activity = controller.get();
		// Up to 60 s of wall-clock time. Each pass advances the main looper by 40 ms and draws the
		// decor view into an offscreen bitmap. The width check matters because Bitmap.createBitmap
		// rejects a zero width or height.
		for (long end = System.currentTimeMillis() + 60000; !activity.isFinishing() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
			View window = activity.getWindow().getDecorView();
			if (window.getWidth() > 0) {
				window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
			}
		}
		assertTrue(activity.isFinishing());
		// 1 is the value of Activity.RESULT_FIRST_USER.
		assertEquals(1, shadowOf(activity).getResultCode());
		assertTrue(new String(Files.readAllBytes(result.toPath())).startsWith("Scenario finished"));
		for (String shot : new String[] { "ready-1.png", "end-1.png" }) {
			byte[] png = Files.readAllBytes(new File(dir.getRoot(), "shots/" + shot).toPath());
			// Bytes 1 to 3 of every PNG file spell "PNG", as part of the format's fixed signature.
			assertEquals("PNG", new String(png, 1, 3));
		}
	}
}
