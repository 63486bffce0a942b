package lanvenor.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import lanvenor.common.ARUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Vector;
import java.util.function.BooleanSupplier;

/** Starts the game as the host does, with its saved settings pointing at this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameTestBase {
	protected Vector<ActivityController<AsteroidRaceActivity>> started = new Vector<ActivityController<AsteroidRaceActivity>>();
	protected AsteroidRaceActivity activity;
	protected AsteroidRaceView view;
	/** What the last frame drew. */
	protected final Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
	private final Canvas canvas = new Canvas(screen);

	@Before
	public void setUpHost() throws Exception {
		// Every media source gets an hour's length and no preparation delay, so music and sounds
		// load in the host.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		// Statics last across tests in one JVM, so the start level is set again before each test.
		ARSettings.StartLevel = 1;
		// The settings must be saved before any game starts, because the game reads them at start.
		saveSettings(serverPort());
	}

	@After
	public void stopGames() throws Exception {
		// Each started game's client thread is ended, and the wait for it is capped at 5 s.
		for (ActivityController<AsteroidRaceActivity> c : started) {
			c.get().view.client.FinishThread();
			c.get().view.client.interrupt();
			c.get().view.client.join(5000);
		}
	}

	/** The port that the game's saved settings name; nothing listens there unless a test starts the server. */
	protected int serverPort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		s.close();
		return s.getLocalPort();
	}

	protected void saveSettings(int port) throws Exception {
		SavedSettings settings = new SavedSettings();
		settings.serverIP = "127.0.0.1";
		settings.serverPort = port;
		save("ARSettings", settings);
	}

	protected void save(String file, Object o) throws Exception {
		// Written with Java serialization into the app's private files, so the object must be
		// Serializable.
		ObjectOutputStream os = new ObjectOutputStream(RuntimeEnvironment.getApplication().openFileOutput(file, Context.MODE_PRIVATE));
		os.writeObject(o);
		os.close();
	}

	protected void saveCharacters(String... names) throws Exception {
		Vector<ARUserInfo> users = new Vector<ARUserInfo>();
		for (int i = 0; i < names.length; i++) {
			// Ids count from 1 in the order of the names.
			ARUserInfo u = new ARUserInfo(i + 1);
			u.name = names[i];
			users.add(u);
		}
		save("ARUserCache", users);
	}

	protected AsteroidRaceActivity startGame() {
		// Nothing starts the view's loop thread here; tests drive ticks through frame().
		ActivityController<AsteroidRaceActivity> c = Robolectric.buildActivity(AsteroidRaceActivity.class).setup();
		started.add(c);
		activity = c.get();
		view = activity.view;
		// Runs the main-looper tasks that are already posted, then draws the first screen.
		idle(0);
		frame();
		return activity;
	}

	/** Starts the game with these saved characters and selects the first, which opens the main menu. */
	protected void startAs(String... names) throws Exception {
		saveCharacters(names);
		startGame();
		tap(view.characterBoxRect());
	}

	protected void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected void frame() {
		// One tick: update, then draw onto the test bitmap.
		view.updateGame();
		view.drawScreen(canvas);
	}

	protected void frames(int count) {
		for (int i = 0; i < count; i++) {
			frame();
		}
	}

	/** From the main menu, through Pick Level, into the level. */
	protected void playLevel(int n) {
		tap(view.menuButton(0));
		tap(view.levelButton(n));
	}

	/** Flies level 1 through to level 2 with a shield no asteroid wears down. */
	protected void surviveLevelOne() {
		view.level.playerShip.shield = 1000000;
		// Capped at 5000 frames, so a level that never ends stops here and fails at the caller's
		// assertions.
		for (int i = 0; i < 5000 && view.level.currentLevel == 1; i++) {
			frame();
		}
	}

	protected void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frame();
	}

	protected void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A touch as a player makes it: the game loop has drawn the screen for a while before. */
	protected void tap(RectF r) {
		// Waiting past MenuDelay is needed, because menus ignore touches that come sooner.
		frame();
		idle(ARSettings.MenuDelay + 1);
		touch(MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
		touch(MotionEvent.ACTION_UP, r.centerX(), r.centerY());
		// The frame after the touch applies and draws what the tap chose.
		frame();
	}

	/** Answers the text dialog that the last tap opened. */
	protected void answer(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
	}

	protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// The deadline is 20 s of wall-clock time; each pass sleeps 20 ms and ticks one frame, so
		// the game keeps running while other threads work.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
			frame();
		}
	}
}
