/*
 * Plays against a live ARServer that OnlineTestBase starts on a loopback port, checking account
 * creation, experience sync and reconnection. waitFor keeps framing the game while the client
 * thread talks to the server, and the server's H2 file is read directly to confirm what arrived.
 */
package lanvenor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import lanvenor.common.ARCommon;
import lanvenor.common.ARUserInfo;
import lanvenor.server.ARServer;

import org.junit.Test;

public class OnlineAccountTest extends OnlineTestBase {
	@Test
	public void aNewGameGetsAnAccountCreatesCharactersAndIsRefusedAUsedName() throws Exception {
		// The last name created is shown first and names are stored upper-case, so "Alpha" is
		// refused as a duplicate of ALPHA.
		newAccountWith("alpha", "bravo");
		assertTrue(view.client.loadLoginInfo().account_id > 0);
		assertEquals(2, view.client.account_users.size());
		assertEquals("BRAVO", view.client.account_users.get(0).name);
		assertEquals(0, view.shownChar);
		createCharacter("Alpha");
		expectAlert("Name already used!");
		selectShown();
		assertEquals("BRAVO", view.client.user.name);
	}

	@Test
	public void experienceEarnedInPlayReachesTheServerAndALookUpShowsTheOtherCharacter() throws Exception {
		newAccountWith("alpha", "bravo");
		selectShown();
		playLevel(1);
		view.level.playerShip.shield = 1000000;
		// About 20 seconds of ticks earn 5 experience, which must reach the server while the user
		// is still at level 1; finishing the level then makes it level 2.
		while (view.level.tickCount <= ARSettings.TargetFPS * 20) {
			frame();
		}
		assertEquals(5, view.client.user.exp);
		waitFor("experience on the server before the level ends", () -> dbValues("BRAVO").equals("5 1"));
		surviveLevelOne();
		waitFor("the completed level on the server", () -> dbValues("BRAVO").equals("5 2"));

		view.level.state = ARCommon.LevelState.Dead;
		frame();
		tap(view.menuButton(5));
		tap(view.menuButton(5));
		tap(view.tabButton(1));
		tap(view.menuButton(1));
		answer("alpha");
		waitFor("look-up", () -> view.client.getUserInfo("ALPHA", false).recievedFromServer);
		assertEquals(1, view.client.getUserInfo("ALPHA", false).level);
		assertEquals(dbUser("ALPHA").user_id, view.client.getUserInfo("ALPHA", false).user_id);
	}

	private String dbValues(String name) {
		// Errors come back as text, so waitFor keeps polling while the row is not yet readable.
		try {
			ARUserInfo u = dbUser(name);
			return u.exp + " " + u.max_level_unlocked;
		} catch (Exception e) {
			return e.toString();
		}
	}

	@Test
	public void theClientReconnectsWhenTheServerGoesAway() throws Exception {
		// Short keep-alive and kill times make the loss noticed quickly; OnlineTestBase restores
		// the defaults afterwards.
		ARServerSettings.KeepAliveTime = 300;
		ARServerSettings.KillTime = 1500;
		startGame();
		loggedIn();
		int port = server.getPort();
		server.close();
		expectAlert("Lost server connection!");
		waitFor("disconnect", () -> view.client.state == ARClient.ClientState.Disconnected);
		// A new server on the same port and database file has to be logged into again.
		server = new ARServer(port, dbFile);
		server.start();
		loggedIn();
	}
}
