/*
 * Races two game activities against each other through one server. use() swaps the activity and
 * view fields that every inherited helper reads, so each tap, frame and waitFor acts on whichever
 * game was chosen last. Races are checked to the end: the winner agreed by both games, the loser's
 * stats as fetched from the server, leaving the start screen, and a recorded flight raced later by
 * another character.
 */
package lanvenor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import lanvenor.common.ARAsteroid;
import lanvenor.common.ARCommon;
import lanvenor.common.ARUserInfo;

import org.junit.Test;

public class RaceTest extends OnlineTestBase {
	/**
	 * a plays BRAVO and b plays ALPHA.
	 */
	private AsteroidRaceActivity a, b;

	private void use(AsteroidRaceActivity game) {
		activity = game;
		view = game.view;
	}

	private void waitForScreen(ARCommon.CurrentScreen screen) throws Exception {
		waitFor(screen.toString(), () -> view.curScreen.peek() == screen);
	}

	/** Two games on one account, BRAVO in the first and ALPHA in the second, both finding the race. */
	private void twoGamesFindARace() throws Exception {
		// Both activities share the app's files, so the second game logs into the same account and
		// picks ALPHA.
		newAccountWith("alpha", "bravo");
		a = activity;
		selectShown();
		startGame();
		b = activity;
		loggedIn();
		select("ALPHA");
		use(a);
		// Button 1 searches for a race; the first game sits in Waiting until the second joins,
		// then both reach the start screen with two players.
		tap(view.menuButton(1));
		waitFor("searching", () -> view.client.gameState == ARCommon.GameState.Waiting);
		use(b);
		tap(view.menuButton(1));
		waitForScreen(ARCommon.CurrentScreen.MultiplayerGameStart);
		use(a);
		waitForScreen(ARCommon.CurrentScreen.MultiplayerGameStart);
		assertEquals(2, view.client.players.size());
	}

	/**
	 * A zero-velocity rock at the ship's position, with the default shield, kills within this
	 * single frame.
	 */
	private void crash() {
		ARAsteroid rock = new ARAsteroid(view.level.playerShip.x, view.level.playerShip.y, 0, 0, activity, 5);
		rock.setRadius(40);
		view.level.envObjects.add(rock);
		frame();
	}

	/** Flies the shown race fast and unharmed until the game leaves the Playing screen. */
	private void flyToTheEnd(int speed) throws Exception {
		// Setting the user's shield strength as well as the ship's shield keeps the ship unharmed,
		// and the speed makes the finish come sooner; waitForScreen then keeps framing until the
		// server reports the end.
		view.level.playerShip.shield = view.level.playerShip.user.ship_shield_strength = 1000000;
		view.level.playerShip.user.speed = speed;
		for (int i = 0; i < 3000 && view.curScreen.peek() == ARCommon.CurrentScreen.Playing; i++) {
			frame();
		}
		waitForScreen(ARCommon.CurrentScreen.MultiplayerGameOver);
	}

	@Test
	public void twoGamesRaceAndBothShowTheFinisherAsWinnerOverTheOneThatDied() throws Exception {
		twoGamesFindARace();
		int bravo = a.view.client.user.user_id, alpha = b.view.client.user.user_id;
		// Button 5 marks a player ready; b waits to see BRAVO ready before readying itself, and
		// the race runs as level 99.
		tap(view.menuButton(5));
		use(b);
		waitFor("the other ready", () -> view.client.getPlayerInfo(bravo).isReady);
		tap(view.menuButton(5));
		waitFor("race", () -> view.curScreen.peek() == ARCommon.CurrentScreen.Playing && view.level.currentLevel == 99);
		frames(4 * ARSettings.TargetFPS + 10);
		crash();
		assertTrue(view.level.playerShip.user.isDead);

		use(a);
		// a must learn that ALPHA died before flying on; both games must then name BRAVO the
		// winner.
		waitFor("race", () -> view.curScreen.peek() == ARCommon.CurrentScreen.Playing && view.client.getPlayerInfo(alpha).isDead);
		flyToTheEnd(40);
		use(b);
		waitForScreen(ARCommon.CurrentScreen.MultiplayerGameOver);
		assertEquals(bravo, a.view.client.winnerId);
		assertEquals(bravo, b.view.client.winnerId);

		use(a);
		// finishedGamePlayerRects maps user ids to result rows; tapping ALPHA's row fetches 1
		// loss, 1 try and 1 death from the server.
		waitFor("the players' rows", () -> view.finishedGamePlayerRects.containsKey(alpha));
		tap(view.finishedGamePlayerRects.get(alpha));
		waitFor("the player's info", () -> view.client.getUserInfo(alpha, false).recievedFromServer);
		ARUserInfo info = view.client.getUserInfo(alpha, false);
		assertEquals("1 1 1", info.multiplayer_losses + " " + info.multiplayer_tries + " " + info.multiplayer_deaths);
		tap(view.menuButton(6));
		assertEquals(ARCommon.CurrentScreen.MainMenu, view.curScreen.peek());
	}

	@Test
	public void theOtherPlayerLeavingTheStartScreenIsTold() throws Exception {
		twoGamesFindARace();
		// Two Backs take b off the start screen. a is alerted and sent to the main menu while
		// still queued, and the popover takes it out of the queue.
		use(b);
		back();
		back();
		use(a);
		expectAlert("Other player left the game.");
		assertEquals(ARCommon.CurrentScreen.MainMenu, view.curScreen.peek());
		assertEquals(ARCommon.GameState.Waiting, view.client.gameState);
		tap(view.popoverRect());
		waitFor("leaving the queue", () -> view.client.gameState == ARCommon.GameState.None);
	}

	/**
	 * Pick Level button 6 asks for a recorded flight; play starts at level 100 once the request
	 * clears.
	 */
	private void raceARecordedFlight(int speed) throws Exception {
		tap(view.menuButton(0));
		tap(view.menuButton(6));
		waitFor("the recorded race", () -> view.curScreen.peek() == ARCommon.CurrentScreen.Playing && view.level.currentLevel == 100
				&& view.recordedGameState == RequestRecordedGameState.None);
		flyToTheEnd(speed);
	}

	@Test
	public void aRecordedFlightIsStoredAndRacedByAnotherCharacter() throws Exception {
		newAccountWith("alpha", "bravo");
		selectShown();
		int bravo = view.client.user.user_id;
		raceARecordedFlight(200);
		// The first flight has no one to race, user id -1, so it counts as a loss and is stored
		// under BRAVO.
		assertEquals(-1, view.level.testFlightRecord.user_id);
		waitFor("the stored flight", () -> {
			try {
				return dbInt("SELECT COUNT(*) FROM flight WHERE user_id = " + bravo) == 1 && dbUser("BRAVO").multiplayer_losses == 1;
			} catch (Exception e) {
				return false;
			}
		});

		// Game over leads to the main menu and Back to character select, where the client has to
		// log in again.
		tap(view.menuButton(6));
		back();
		loggedIn();
		select("ALPHA");
		// Speed 400 against BRAVO's recording at 200 lets ALPHA win, and the win must reach the
		// server.
		raceARecordedFlight(400);
		assertEquals(bravo, view.level.testFlightRecord.user_id);
		assertEquals(view.client.user.user_id, view.client.winnerId);
		assertEquals("BRAVO", view.client.players.get(bravo).name);
		waitFor("the win on the server", () -> {
			try {
				return dbUser("ALPHA").multiplayer_wins == 1;
			} catch (Exception e) {
				return false;
			}
		});
	}
}
