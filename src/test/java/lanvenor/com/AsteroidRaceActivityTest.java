/*
 * Drives single-player play from start to finish: each test starts the activity through the
 * base-class helpers, advances the game with frame() (one update, then one draw), and injects taps
 * and touches at rectangles the view reports. Outcomes are read straight from the view: its level,
 * screen stack, high scores and tick count. Saved files and static ARSettings values set the
 * starting state, so anything saved has to be written before startGame loads it.
 */
package lanvenor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import lanvenor.common.ARAsteroid;
import lanvenor.common.ARCommon;

import org.junit.Test;

import java.util.Vector;

/** Starts the game in its host and plays levels through its ticks and touches. */
public class AsteroidRaceActivityTest extends GameTestBase {
	/**
	 * Selecting the only saved character, ACE, opens the main menu; level 1 is then picked through
	 * Pick Level. The assertion makes every caller fail here if a tap missed its button.
	 */
	private void playLevelOne() throws Exception {
		startAs("ACE");
		playLevel(1);
		assertEquals(ARCommon.CurrentScreen.Playing, view.curScreen.peek());
	}

	@Test
	public void survivingLevelOneGoesOnToLevelTwo() throws Exception {
		playLevelOne();
		// The width matches the 480-wide mdpi qualifier the base class configures, so view
		// coordinates equal pixels in the captured screen.
		assertEquals(480, view.getWidth());
		// surviveLevelOne frames until currentLevel leaves 1, at most 5000 frames; finishing must
		// both advance the level and raise the user's unlock count to 2.
		surviveLevelOne();
		assertEquals(2, view.level.currentLevel);
		assertEquals(2, view.client.user.max_level_unlocked);
		assertEquals(ARCommon.LevelState.Flying, view.level.state);
	}

	@Test
	public void hittingAnAsteroidWithoutShieldEndsInGameOverWithTheScoreInTheHighScores() throws Exception {
		// The saved high-score table is filled to its maximum with score-5 entries, so a new score
		// has to displace one of them; it is saved before the game starts so that the start loads
		// it.
		Vector<HighScoreEntry> scores = new Vector<HighScoreEntry>();
		for (int i = 0; i < ARSettings.MaxHighScoreCount; i++) {
			HighScoreEntry e = new HighScoreEntry();
			e.name = "OLD";
			e.score = 5;
			scores.add(e);
		}
		save("ARHighScores", scores);
		playLevelOne();
		frames(150);
		// An asteroid at the ship's own position with zero velocity and radius 40 overlaps the
		// ship at once, and the ship has its default shield.
		ARAsteroid rock = new ARAsteroid(view.level.playerShip.x, view.level.playerShip.y, 0, 0, activity, 5);
		rock.setRadius(40);
		view.level.envObjects.add(rock);
		// The 500-frame bound turns a missed collision into a failed assertion rather than an
		// endless loop.
		for (int i = 0; i < 500 && view.level.state != ARCommon.LevelState.Dead; i++) {
			frame();
		}
		assertEquals(ARCommon.LevelState.Dead, view.level.state);
		int score = view.level.currentScore;
		assertTrue(score > 5);
		// After a few frames the table is still at its maximum size with ACE on top, so the new
		// score replaced an entry instead of growing the list.
		frames(5);
		assertEquals(ARSettings.MaxHighScoreCount, view.highScores.size());
		assertEquals("ACE", view.highScores.get(0).name);
		assertEquals(score, view.highScores.get(0).score);

		// A second activity loads the table again, so the score must have been saved, not only
		// kept in memory.
		startGame();
		assertEquals(ARSettings.MaxHighScoreCount, view.highScores.size());
		assertEquals(score, view.highScores.get(0).score);
	}

	@Test
	public void crashingIntoAnAsteroidWithAShieldBreaksItIntoFragments() throws Exception {
		playLevelOne();
		frames(150);
		// A large shield makes the collision break the rock instead of killing the ship.
		view.level.playerShip.shield = 1000;
		ARAsteroid rock = new ARAsteroid(view.level.playerShip.x, view.level.playerShip.y, 0, 0, activity, 5);
		rock.width = 140;
		rock.setRadius(40);
		view.level.envObjects.add(rock);
		frame();
		assertFalse(view.level.envObjects.contains(rock));
		int fragments = 0;
		for (int i = 0; i < view.level.envObjects.size(); i++) {
			// Pieces are counted as asteroids with enableFlickering set; the hit rock must be gone
			// after one frame, and at least three pieces must be present.
			if (view.level.envObjects.get(i) instanceof ARAsteroid && ((ARAsteroid) view.level.envObjects.get(i)).enableFlickering) {
				fragments++;
			}
		}
		assertTrue("fragments " + fragments, fragments >= 3);
	}

	@Test
	public void theSurvivalSafePathWandersBySmallRandomSteps() throws Exception {
		startAs("ACE");
		// Main menu button 0 opens Pick Level, and button 5 there starts survival, reported as
		// level MaxLevel + 1.
		tap(view.menuButton(0));
		tap(view.menuButton(5));
		assertEquals(ARSettings.MaxLevel + 1, view.level.currentLevel);
		// With a shield no hit can wear down, 400 frames grow the safe path past 10 points; each
		// pair of neighbouring points may differ in x by at most 15.
		view.level.playerShip.shield = 1000000;
		frames(400);
		assertTrue(view.level.safePath.size() > 10);
		for (int i = 0; i + 1 < view.level.safePath.size(); i++) {
			float step = Math.abs(view.level.safePath.get(i).x - view.level.safePath.get(i + 1).x);
			assertTrue("step " + step, step <= 15);
		}
	}

	@Test
	public void gameOverOffersPlayAgainAndMainMenu() throws Exception {
		playLevelOne();
		// Forcing Dead and drawing one frame brings up game over; button 4 restarts with score 0
		// and state Flying, and button 5 returns to the main menu.
		view.level.state = ARCommon.LevelState.Dead;
		frame();
		tap(view.menuButton(4));
		assertEquals(ARCommon.CurrentScreen.Playing, view.curScreen.peek());
		assertEquals(ARCommon.LevelState.Flying, view.level.state);
		assertEquals(0, view.level.currentScore);
		view.level.state = ARCommon.LevelState.Dead;
		frame();
		tap(view.menuButton(5));
		assertEquals(ARCommon.CurrentScreen.MainMenu, view.curScreen.peek());
	}

	@Test
	public void theShipSteersTowardsTheFinger() throws Exception {
		playLevelOne();
		frames(110);
		float startX = view.level.playerShip.x;
		// A finger at x 40, on the far left, must pull the ship more than 50 pixels left within 20
		// frames; lifting it clears fingerDown.
		touch(MotionEvent.ACTION_DOWN, 40, 300);
		frames(20);
		assertTrue(view.fingerDown);
		assertTrue(view.level.playerShip.x < startX - 50);
		touch(MotionEvent.ACTION_UP, 40, 300);
		assertFalse(view.fingerDown);
	}

	@Test
	public void theGameLoopTicksThePlayingLevelAtTheTargetRateUntilTheSurfaceGoes() throws Exception {
		playLevelOne();
		long start = view.level.tickCount;
		// surfaceCreated starts the view's own loop, which ticks in real time; 400 ms must give
		// between 6 and 39 ticks, and no tick may come in the 100 ms after surfaceDestroyed.
		view.surfaceCreated(view.getHolder());
		Thread.sleep(400);
		view.surfaceDestroyed(view.getHolder());
		long ticked = view.level.tickCount - start;
		assertTrue("ticked " + ticked, ticked > 5 && ticked < 40);
		Thread.sleep(100);
		assertEquals(start + ticked, view.level.tickCount);
	}

	@Test
	public void pauseStopsTheLevelUntilResumed() throws Exception {
		playLevelOne();
		// Ten frames while Paused leave tickCount unchanged. Resuming with button 2 adds exactly
		// one tick: tap's first frame runs while still paused, and only its last frame runs while
		// playing.
		tap(view.pauseRect());
		assertEquals(ARCommon.CurrentScreen.Paused, view.curScreen.peek());
		long ticks = view.level.tickCount;
		frames(10);
		assertEquals(ticks, view.level.tickCount);
		tap(view.menuButton(2));
		assertEquals(ARCommon.CurrentScreen.Playing, view.curScreen.peek());
		assertEquals(ticks + 1, view.level.tickCount);

		// Back during play pauses the game, and pause-screen button 3 leads to the main menu.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frame();
		assertEquals(ARCommon.CurrentScreen.Paused, view.curScreen.peek());
		tap(view.menuButton(3));
		assertEquals(ARCommon.CurrentScreen.MainMenu, view.curScreen.peek());
	}
}
