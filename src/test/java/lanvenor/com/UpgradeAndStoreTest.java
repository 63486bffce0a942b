/*
 * Checks the upgrade and store screens against a live server. character() creates one character,
 * edits its row with SQL, then starts a new activity so that the selected user carries the edited
 * values. Taps on plus and buy buttons are then compared with the client's user and with the
 * server row, which db() flattens into one string for waitFor.
 */
package lanvenor.com;

import static org.junit.Assert.assertEquals;

import lanvenor.common.ARCommon;
import lanvenor.common.ARShieldObject;
import lanvenor.common.ARShip;
import lanvenor.common.ARUserInfo;

import org.junit.Test;

public class UpgradeAndStoreTest extends OnlineTestBase {
	/** A character made online, given what the test sets on the server, and selected in a new start of the game. */
	private ARUserInfo character(String set) throws Exception {
		// The UPDATE has no WHERE, so it changes every row; each test's fresh database holds only
		// ALPHA.
		newAccountWith("alpha");
		dbUpdate("UPDATE user SET " + set);
		startGame();
		loggedIn();
		selectShown();
		return view.client.user;
	}

	private String db(String name) {
		try {
			ARUserInfo u = dbUser(name);
			return u.ship_handling + " " + u.ship_max_speed + " " + u.ship_shield_strength + " " + u.available_points + " " + u.money + " " + u.gun_type;
		} catch (Exception e) {
			return e.toString();
		}
	}

	@Test
	public void pointsRaiseHandlingSpeedAndShieldAndTheShieldCapOfTheNextRun() throws Exception {
		ARUserInfo u = character("available_points = 4");
		// Logging in with unspent points raises this alert first.
		expectAlert("You have 4 unspent points! Spend them in Upgrade.");
		tap(view.menuButton(2));
		tap(view.plusButton(0));
		assertEquals(5, u.ship_handling);
		tap(view.menuButton(5));
		tap(view.plusButton(0));
		tap(view.plusButton(1));
		tap(view.plusButton(2));
		tap(view.plusButton(2));
		tap(view.plusButton(2));
		tap(view.menuButton(5));
		assertEquals(UpgradeState.None, view.upgradeState);
		// The server row must end with all four points spent, handling 6, speed 4 and shield 70.
		waitFor("the upgrade on the server", () -> db("ALPHA").equals("6 4 70 0 0 Blaster"));

		back();
		playLevel(1);
		frames(110);
		ARShip ship = view.level.playerShip;
		// A shield pickup at the ship fills its shield to the new cap of 70 within one frame.
		ARShieldObject shield = new ARShieldObject(ship.x, ship.y + ship.height / 7, 0, 0, activity, 1);
		shield.setRadius(20);
		view.level.envObjects.add(shield);
		frame();
		assertEquals(70, ship.shield);
	}

	@Test
	public void theStoreSellsWhatMoneyAffordsAndEquipsOwnedItemsWithoutPaying() throws Exception {
		ARUserInfo u = character("money = 100");
		// Buying XBlaster takes money from 100 to 40; the ship purchase that follows is refused
		// for lack of money.
		tap(view.menuButton(3));
		tap(view.menuButton(0));
		tap(view.menuButton(1));
		tap(view.menuButton(5));
		assertEquals(40, u.money);
		assertEquals(ARShip.GunType.XBlaster, u.gun_type);

		back();
		back();
		assertEquals(ARCommon.CurrentScreen.Store, view.curScreen.peek());
		tap(view.menuButton(1));
		tap(view.menuButton(1));
		tap(view.menuButton(5));
		expectAlert("Not enough money!");
		assertEquals(ARShip.ShipType.Shreaker, u.ship_type);

		back();
		back();
		tap(view.menuButton(0));
		tap(view.menuButton(0));
		tap(view.menuButton(5));
		// Blaster costs 30, taking money from 40 to 10; equipping XBlaster again keeps 10, since
		// it is already owned.
		assertEquals(10, u.money);
		assertEquals(ARShip.GunType.Blaster, u.gun_type);
		back();
		tap(view.menuButton(1));
		tap(view.menuButton(5));
		assertEquals(10, u.money);
		assertEquals(ARShip.GunType.XBlaster, u.gun_type);
		waitFor("the purchases on the server", () -> db("ALPHA").equals("5 3 50 0 10 XBlaster"));

		// A new start reloads both owned items from the server, and XBlaster stays equipped in
		// play.
		startGame();
		loggedIn();
		selectShown();
		waitFor("the owned items", () -> view.client.user.bought_items.size() == 2);
		playLevel(1);
		assertEquals(ARShip.GunType.XBlaster, view.level.playerShip.user.gun_type);
	}
}
