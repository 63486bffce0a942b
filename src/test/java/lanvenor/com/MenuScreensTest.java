/*
 * Walks the menu screens offline: each test starts through GameTestBase, navigates by tapping the
 * rectangles the view exposes, and checks the top of the screen stack, view fields and static
 * ARSettings. Character selection is also checked for what Back does to the client thread. The
 * options test starts a second activity to prove its settings were saved.
 */
package lanvenor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import lanvenor.common.ARCommon;

import org.junit.Test;

public class MenuScreensTest extends GameTestBase {
	/**
	 * The top of curScreen is the screen being shown.
	 */
	private ARCommon.CurrentScreen screen() {
		return view.curScreen.peek();
	}

	@Test
	public void selectCharacterPagesSelectsAndRestartsTheClientAfterBack() throws Exception {
		// With two characters the arrows clamp at both ends: left at index 0 stays 0, and right at
		// index 1 stays 1.
		saveCharacters("ACE", "BOB");
		startGame();
		tap(view.leftArrowRect());
		assertEquals(0, view.shownChar);
		tap(view.rightArrowRect());
		assertEquals(1, view.shownChar);
		tap(view.rightArrowRect());
		assertEquals(1, view.shownChar);
		tap(view.characterBoxRect());
		assertEquals(ARCommon.CurrentScreen.MainMenu, screen());
		// Selecting sets the user on both the client and the level's ship.
		assertEquals("BOB", view.client.user.name);
		assertEquals("BOB", view.level.playerShip.user.name);

		ARClient first = view.client;
		// Back from the main menu must end the old client thread and start a new one that has
		// reloaded both saved characters.
		back();
		assertEquals(ARCommon.CurrentScreen.SelectCharacter, screen());
		assertEquals(Thread.State.TERMINATED, first.getState());
		assertNotSame(first, view.client);
		assertTrue(view.client.getState() != Thread.State.NEW);
		assertEquals(2, view.client.account_users.size());
	}

	@Test
	public void everyMainMenuButtonOpensItsScreenAndBackReturns() throws Exception {
		startAs("ACE");
		// Array positions are main menu button indexes; position 1 is null, so button 1 is not
		// tapped here.
		ARCommon.CurrentScreen[] screens = { ARCommon.CurrentScreen.PickingLevel, null, ARCommon.CurrentScreen.CharacterUpgrade,
				ARCommon.CurrentScreen.Store, ARCommon.CurrentScreen.Options, ARCommon.CurrentScreen.Scoreboard, ARCommon.CurrentScreen.Help };
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] != null) {
				tap(view.menuButton(i));
				assertEquals(screens[i], screen());
				back();
				assertEquals(ARCommon.CurrentScreen.MainMenu, screen());
			}
		}
	}

	@Test
	public void menuTouchesWaitForTheMenuDelayAndAlertsTakeTheFirstTouch() throws Exception {
		startAs("ACE");
		// A raw touch without the MenuDelay idle that tap() inserts must not open Help.
		touch(MotionEvent.ACTION_DOWN, view.menuButton(6).centerX(), view.menuButton(6).centerY());
		assertEquals(ARCommon.CurrentScreen.MainMenu, screen());

		// One unspent point shows an alert within two frames; the first tap only dismisses it, and
		// only the second opens Help.
		view.client.user.available_points = 1;
		frame();
		frame();
		assertTrue(view.pointsAlertShown);
		tap(view.menuButton(6));
		assertEquals(ARCommon.CurrentScreen.MainMenu, screen());
		tap(view.menuButton(6));
		assertEquals(ARCommon.CurrentScreen.Help, screen());
	}

	@Test
	public void levelTwoCanBePickedOnlyOnceUnlockedAndAFinishedRunShowsInTheLocalHighScores() throws Exception {
		startAs("ACE");
		// The level 2 button does nothing while it is locked; surviving level 1 unlocks it.
		tap(view.menuButton(0));
		tap(view.levelButton(2));
		assertEquals(ARCommon.CurrentScreen.PickingLevel, screen());
		tap(view.levelButton(1));
		surviveLevelOne();
		view.level.state = ARCommon.LevelState.Dead;
		frame();
		tap(view.menuButton(5));
		playLevel(2);
		assertEquals(ARCommon.CurrentScreen.Playing, screen());
		assertEquals(2, view.level.currentLevel);

		view.level.state = ARCommon.LevelState.Dead;
		frame();
		// The first tap of button 5 goes from game over to the main menu, the second opens the
		// scoreboard. Its local tab lists both runs, ACE first, in descending order of score.
		tap(view.menuButton(5));
		tap(view.menuButton(5));
		assertEquals(ARCommon.CurrentScreen.Scoreboard, screen());
		assertEquals(HighScoresState.Local, view.highScoresState);
		assertEquals(2, view.highScores.size());
		assertEquals("ACE", view.highScores.get(0).name);
		assertTrue(view.highScores.get(0).score >= view.highScores.get(1).score);
	}

	@Test
	public void theChosenScoreboardTabIsDrawnApartFromTheOther() throws Exception {
		startAs("ACE");
		tap(view.menuButton(5));
		int chosen = tabColour(0);
		assertNotEquals(chosen, tabColour(1));
		tap(view.tabButton(1));
		assertEquals(chosen, tabColour(1));
		assertNotEquals(chosen, tabColour(0));
	}

	/**
	 * A fresh frame is drawn, then the pixel 8 in from the tab's top-left corner is sampled, so
	 * the chosen colour must move from tab 0 to tab 1.
	 */
	private int tabColour(int i) {
		frame();
		return screen.getPixel((int) view.tabButton(i).left + 8, (int) view.tabButton(i).top + 8);
	}

	@Test
	public void survivalAndRecordedFlightStartFromPickLevel() throws Exception {
		startAs("ACE");
		tap(view.menuButton(0));
		// Pick Level button 6 leaves a recorded flight Requested; button 5 still starts survival,
		// and its score rises within 60 frames.
		tap(view.menuButton(6));
		assertEquals(RequestRecordedGameState.Requested, view.recordedGameState);
		tap(view.menuButton(5));
		assertEquals(ARCommon.CurrentScreen.Playing, screen());
		assertEquals(ARSettings.MaxLevel + 1, view.level.currentLevel);
		frames(60);
		assertTrue(view.level.currentScore > 0);
	}

	@Test
	public void optionsAreSavedAndLoadedAtTheNextStart() throws Exception {
		startAs("ACE");
		// Options buttons 0 and 1 are toggled; sound and music stop at once, and the restart below
		// shows their saved effect.
		tap(view.menuButton(4));
		tap(view.menuButton(0));
		tap(view.menuButton(1));
		assertFalse(ARSettings.SoundOn);
		assertFalse(view.musicmp.isPlaying());
		int port = ARSettings.ServerListenPort;
		tap(view.menuButton(3));
		answer("localhost");
		assertEquals(port, ARSettings.ServerListenPort);
		tap(view.menuButton(3));
		tap(view.menuButton(3));
		answer("127.0.0.1:2600");
		assertEquals(2600, ARSettings.ServerListenPort);

		// The statics are overwritten before the restart, so the assertions can pass only if the
		// values were loaded from the saved settings file.
		ARSettings.SoundOn = true;
		ARSettings.ShowStars = true;
		ARSettings.ServerListenPort = 1;
		startGame();
		assertFalse(ARSettings.SoundOn);
		assertFalse(ARSettings.ShowStars);
		assertTrue(ARSettings.ShowNebula);
		assertEquals("127.0.0.1", ARSettings.ServerIp);
		assertEquals(2600, ARSettings.ServerListenPort);
	}
}
