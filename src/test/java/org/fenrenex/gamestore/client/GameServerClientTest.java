package org.fenrenex.gamestore.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.fenrenex.android.GameApplication;
import org.fenrenex.game.rating.UserInfo;
import org.fenrenex.gameserver.GameServerStub;
import org.fenrenex.games.card.fantan.FanTanGame;
import org.fenrenex.util.SoftwareVersion;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's server client against the stand-in: refusals, user info and abuse reports. */
@RunWith(RobolectricTestRunner.class)
public class GameServerClientTest {

	private final GameServerStub server = new GameServerStub(new FanTanGame(new SoftwareVersion()));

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
		assertNull(client.requestAccount(client.getCreateAccountUrl(), AccountType.FENRENEX, "tester", "secret7", null, "t@example.org"));
		// more refusals than the connection pool holds (2 a route): each must give its connection back
		for (int i = 0; i < 3; i++) {
			assertEquals("Conflict", client.requestAccount(client.getCreateAccountUrl(), AccountType.FENRENEX, "tester", "other", null, "x@example.org"));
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
		assertEquals("rude name", server.getReceived("report-abuse").get(0).query.get("note"));
	}
}
