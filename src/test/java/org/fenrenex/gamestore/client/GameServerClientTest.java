/*
 * Robolectric tests run the app's GameServerClient against a GameServerStub made for each test
 * instance and stopped after each test. The first test repeats refused account, user, load and
 * match requests three times each, then reads a gzip-labelled plain-text body from a throwaway
 * HttpServer, showing that failures leave the client usable. In between it checks user info and an
 * abuse report. The second test creates an account, fetches a match, plays it headless through
 * FanTanMatchTest's public methods and sends the result with the next match request. It then reads
 * the MatchCount rating before and after logging in again.
 */
package org.fenrenex.gamestore.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

import org.fenrenex.android.GameApplication;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.rating.Rating;
import org.fenrenex.game.rating.RatingDescriptor;
import org.fenrenex.game.rating.RatingSystem2;
import org.fenrenex.game.rating.UserInfo;
import org.fenrenex.gameserver.GameServerStub;
import org.fenrenex.game.session.MatchSession;
import org.fenrenex.games.card.fantan.FanTanGame;
import org.fenrenex.games.card.fantan.FanTanMatchTest;
import org.fenrenex.match.Match;
import org.fenrenex.util.SoftwareVersion;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's server client against the stand-in: refusals, user info, abuse reports and ratings. */
@RunWith(RobolectricTestRunner.class)
public class GameServerClientTest {

	private final GameServerStub server = new GameServerStub(new FanTanGame(new SoftwareVersion()));

	/**
	 * The field initializer can throw a checked exception, and Java then requires every
	 * constructor to declare it.
	 */
	public GameServerClientTest() throws Exception {
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test(timeout = 60000)
	public void refusalsLeaveTheClientUsable() throws Exception {
		GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
		GameServerClient client = app.getGameStoreClient();
		client.setBaseUrl(server.getBaseUrl());
		long variant = app.getOptions().getVariantId();
		// An accepted account request returns null; a refused one returns the refusal text, as the
		// Conflict check below shows.
		assertNull(client.requestAccount(client.getCreateAccountUrl(), AccountType.FENRENEX, "tester", "secret7", null, "t@example.org"));
		// more refusals than the connection pool holds (2 a route): each must give its connection back
		for (int i = 0; i < 3; i++) {
			assertEquals("Conflict", client.requestAccount(client.getCreateAccountUrl(), AccountType.FENRENEX, "tester", "other", null, "x@example.org"));
			// Unknown user 99 reads as null, and loading unknown game 99 throws with the server's
			// message.
			assertNull(client.getUserInfo(99, variant));
			try {
				client.loadGame(99);
				fail();
			} catch (LoadGameFailedException e) {
				assertEquals("No game 99", e.getMessage());
			}
		}
		UserInfo info = client.getUserInfo(1, variant);
		assertEquals("tester", info.getDisplayName());
		assertEquals(1, info.getLoginDays());
		assertTrue(client.reportAbuse(1, "tester", "rude name"));
		// The stub keeps each request by path, and the note query parameter must arrive unchanged.
		assertEquals("rude name", server.getReceived("report-abuse").get(0).query.get("note"));
		// refused match requests (logged out) and game bodies that can't be read give their connections back too
		client.getSession().logout();
		for (int i = 0; i < 3; i++) {
			try {
				client.submitNewMatch(variant, 4, null, null, false);
				fail();
			} catch (LoadMatchFailedException e) {
				assertEquals("Forbidden", e.getMessage());
			}
		}
		// Port 0 on loopback takes any free port, and the actual port is read back for the base
		// URL.
		HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		broken.createContext("/games/load-game", exchange -> {
			exchange.getResponseHeaders().add("Content-Encoding", "gzip"); // but the body is plain text
			// A length of 0 makes HttpServer send the body chunked; since that body is not gzip,
			// decoding it fails with "Not in GZIP format", the message of java.util.zip's
			// ZipException.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("1\n".getBytes());
			exchange.close();
		});
		broken.start();
		// The "/games" base makes loadGame reach the "/games/load-game" context.
		client.setBaseUrl("http://127.0.0.1:" + broken.getAddress().getPort() + "/games");
		for (int i = 0; i < 3; i++) {
			try {
				client.loadGame(1);
				fail();
			} catch (LoadGameFailedException e) {
				assertEquals("Not in GZIP format", e.getMessage());
			}
		}
		broken.stop(0);
	}

	@Test(timeout = 60000)
	public void ratingsOfAPlayedMatchAreSentAndReadBack() throws Exception {
		GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
		GameServerClient client = app.getGameStoreClient();
		client.setBaseUrl(server.getBaseUrl());
		GameOptions options = app.getOptions();
		long variant = options.getVariantId();
		assertNull(client.requestAccount(client.getCreateAccountUrl(), AccountType.FENRENEX, "rater", "secret7", null, "r@example.org"));
		Match match = client.submitNewMatch(variant, options.getSeatCount(), null, null, false);
		// Asking for a match without sending a result leaves the count at 0.
		assertEquals(0, matchCount(client, variant));
		// the downloaded match played to its end headless, as FanTanMatchTest plays
		FanTanMatchTest engine = new FanTanMatchTest();
		MatchSession session = engine.newSession();
		// The server's match id and seed drive the session, so it plays the match the server
		// dealt.
		session.startMatch(options, match.getMatchId(), match.getSeed());
		engine.seatPlayers();
		engine.run(Integer.MAX_VALUE, Integer.MAX_VALUE);
		assertNotNull(session.getMatchResult().getMatchResult());
		// sent with the next match request, as LoadMatchTask does; the reply's ratings line counts it
		client.submitNewMatch(variant, options.getSeatCount(), session.getMatchResult(), match.getSeed(), false);
		assertEquals(1, matchCount(client, variant));
		client.getSession().logout();
		// Logging in again with the login URL must still show the one match, so the count is held
		// by the server and not only by this session.
		assertNull(client.requestAccount(client.getLoginUrl(), AccountType.FENRENEX, "rater", "secret7", null, "r@example.org"));
		assertEquals(1, matchCount(client, variant));
	}

	/** Matches played as the client's MatchCount rating shows them for the logged-in account. */
	private static long matchCount(GameServerClient client, long variant) {
		RatingSystem2 ratings = client.getRatings();
		for (RatingDescriptor d : ratings.getDescriptors(variant))
			if (d.getRatingName().equals("MatchCount")) {
				Rating rating = ratings.getRatings(variant, client.getSession().getCurrentAccount(), false).get(d.getRatingTypeId());
				// A missing rating counts as 0; stored values are divided by 1000000, so a stored
				// 1000000 reads as 1 match.
				return rating == null ? 0 : rating.getRating() / 1000000;
			}
		throw new AssertionError("no MatchCount rating");
	}
}
