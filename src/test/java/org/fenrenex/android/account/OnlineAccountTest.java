/*
 * Robolectric tests of the online flows against a local game-server stub. Each test launches the
 * app pointed at the stub's base URL and creates an account through the login dialogs, then checks
 * both what the stub received and what the app holds. A fresh stub is started before and stopped
 * after each test, so received requests and dealt matches never carry over between tests. The
 * app's background tasks run on real threads, so the waits mix Thread.sleep with runs of the main
 * looper.
 */
package org.fenrenex.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.fenrenex.android.AppDriver;
import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.games.fantan.FanTanApplication;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.play.LoadMatchTask;
import org.fenrenex.android.play.PlayState;
import org.fenrenex.android.report.ModelList;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.gameserver.GameServerStub;
import org.fenrenex.gameserver.GameServerStub.Received;
import org.fenrenex.games.card.fantan.FanTanGame;
import org.fenrenex.match.Match;
import org.fenrenex.util.SoftwareVersion;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The online flows, which only a test build reaches (FanTanApplication is not one): the account dialogs drive
 * LoginTask, and a logged-in player's matches are downloaded by LoadMatchTask, against the server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h400dp-land-mdpi", application = OnlineAccountTest.TestBuild.class)
public class OnlineAccountTest {

	/** The app as a test build. */
	public static class TestBuild extends FanTanApplication {
		@Override
		public boolean isTestBuild() {
			return true;
		}
	}

	private final AppDriver driver = new AppDriver();

	private GameServerStub server;

	private GamePlayActivity activity;

	@Before
	public void startServer() throws Exception {
		// The stub serves a FanTanGame, and its request records start empty for each test.
		server = new GameServerStub(new FanTanGame(new SoftwareVersion()));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the looper, giving the app's background tasks real time, until the state is reached. */
	private boolean await(PlayState state) throws Exception {
		// At most 300 rounds of a 20 ms sleep plus 100 ms of looper time; it returns false rather
		// than failing, so callers assert on the result.
		for (int i = 0; i < 300 && !activity.getStateMachine().isInState(state); i++) {
			Thread.sleep(20);
			driver.run(100);
		}
		return activity.getStateMachine().isInState(state);
	}

	/**
	 * Assumes the latest dialog holds an EditText of that id; otherwise the lookup or the cast
	 * throws.
	 */
	private void type(int id, String text) {
		((EditText) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
	}

	/** Launches pointed at the stand-in and creates an account from the login dialogs. */
	private void createAccount() throws Exception {
		Intent extras = new Intent();
		extras.putExtra("URL", server.getBaseUrl());
		activity = driver.launch(extras);
		// runUntil closes the first-run help and accepts the options before the login choice
		// appears.
		assertTrue(driver.runUntil(PlayState.SELECT_LOGIN, 30000));
		assertTrue(driver.tapInDialog(R.id.g4a_online));
		assertTrue(driver.tapInDialog(R.id.g4a_selectLoginNew));
		// Lets the new-account dialog open before its fields are filled.
		driver.run(100);
		type(R.id.g4a_createAccountName, "tester");
		type(R.id.g4a_createAccountPassword, "secret7");
		type(R.id.g4a_createAccountEmail, "tester@example.org");
		((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.g4a_createAccountAcceptTerms)).setChecked(true);
		assertTrue(driver.tapInDialog(R.id.g4a_createButton));
		// Account creation and the first match download run on background threads, hence the wait
		// with real sleeps.
		assertTrue(await(PlayState.PLAYING));
	}

	private void loginExisting(String password) {
		assertTrue(driver.tapInDialog(R.id.g4a_online));
		assertTrue(driver.tapInDialog(R.id.g4a_selectLoginExisting));
		driver.run(100);
		// The saved account's name is already filled in, so only the password is typed.
		assertEquals("tester", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.g4a_loginExistingName)).getText().toString());
		type(R.id.g4a_loginExistingPassword, password);
		assertTrue(driver.tapInDialog(R.id.g4a_loginButton));
	}

	@Test
	public void accountIsCreatedAndAWrongPasswordRefused() throws Exception {
		createAccount();
		GameApplication app = activity.getGameApplication();
		// The stub records requests by name; the first create-account call carries the typed
		// password and email as query parameters.
		Received created = server.getReceived("create-account").get(0);
		assertEquals("secret7", created.query.get("password"));
		assertEquals("tester@example.org", created.query.get("email"));
		assertTrue(app.getStoreConnection().isLoggedIn());
		assertEquals(List.of("tester"), app.getStoreConnection().getSavedAccounts());

		// log out from the menu's account button, then log in again
		assertTrue(driver.tapOnScreen(R.id.g4a_menuToggle));
		assertTrue(driver.tapOnScreen(R.id.g4a_menuAccount));
		// Button 0 of the account dialog logs out, which brings the state machine back to
		// SELECT_LOGIN.
		assertTrue(driver.tapInDialog(R.id.g4a_dialogButton0));
		driver.run(100);
		assertTrue(activity.getStateMachine().isInState(PlayState.SELECT_LOGIN));
		loginExisting("wrong99");
		assertTrue(await(PlayState.LOGGING_IN));
		// Polls up to about 2 seconds for the stub to record the login, then lets the looper show
		// the refusal.
		for (int i = 0; i < 100 && server.getReceived("login").isEmpty(); i++) {
			Thread.sleep(20);
		}
		driver.run(1000);
		Dialog error = ShadowDialog.getLatestDialog();
		assertEquals("Wrong name or password", ((TextView) error.findViewById(R.id.g4a_alertDialogMessage)).getText().toString());
		assertTrue(driver.tapInDialog(R.id.g4a_dialogButton0));
		assertTrue(await(PlayState.SELECT_LOGIN));

		loginExisting("secret7");
		assertTrue(await(PlayState.PLAYING));
		// One refused and one accepted login, so exactly two login requests.
		assertEquals(2, server.getReceived("login").size());
		assertEquals("tester", app.getStoreConnection().getCurrentAccount().getName());
	}

	@Test
	public void downloadedMatchIsPlayedFromItsSeed() throws Exception {
		createAccount();
		GameApplication app = activity.getGameApplication();
		Received request = server.getReceived("new-match").get(0);
		// The variant id is sent to the stub as text.
		assertEquals(String.valueOf(app.getOptions().getVariantId()), request.text("variant"));
		Match dealt = server.getMatches().get(0);
		// The app's match, its model and the stub's dealt match all share one seed.
		assertEquals(dealt.getSeed(), app.getCurrentMatch().getSeed());
		assertEquals(dealt.getSeed(), GameSeed.fromModel(app.getGameModel()));

		// the robots play it, and the human's seat plays too
		ModelList recorded = app.getMatchReport().getModelList();
		Canvas screen = new Canvas(Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888));
		// Runs until 8 models are recorded or 60 seconds of looper time pass; played holds the
		// record count at the last human move, so seat 0 moves at most once per newly recorded
		// model.
		for (int t = 0, played = 0; t < 60000 && recorded.size() < 8; t += 100) {
			driver.run(100);
			activity.getContentView().draw(screen); // a frame: the board's animations advance as they are drawn
			if (app.getGameModel().isHintAvailable(0) && played != recorded.size()) {
				played = recorded.size();
				// Seat 0 is played by applying the robot's suggested move through its seat
				// controller.
				activity.getGameController().getSeatController(0).getController().applyMove(app.getRobotMove());
			}
		}
		assertEquals(8, recorded.size());
		// The last recorded model still derives from the dealt seed.
		assertEquals(dealt.getSeed(), GameSeed.fromModel(recorded.get(7)));
	}

	@Test
	public void matchArrivingWhenNoLongerAwaitedClosesItsProgressDialog() throws Exception {
		createAccount();
		// Starts a second download that the state machine is not waiting for; its progress dialog
		// is the latest one shown.
		new LoadMatchTask(activity).load(activity.getGameApplication().getOptions().getVariantId(), 4, null, null, false);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		for (int i = 0; i < 100 && progress.isShowing(); i++) {
			Thread.sleep(20);
			driver.run(100);
		}
		// Both the download made during account creation and this one reached the stub, and this
		// one's late answer closed its dialog.
		assertEquals(2, server.getReceived("new-match").size());
		assertFalse(progress.isShowing());
	}
}
