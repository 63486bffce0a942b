/*
 * Runs the game's screen and game loop on a SurfaceView. A background GameThread calls updateGame
 * and then drawScreen once per frame, while touches arrive on the UI thread through onTouchEvent.
 * All three are synchronized on the view, so they never interleave. The top of the curScreen stack
 * picks which screen's drawing and touch handling run, and touch handlers push and pop screens.
 * Button rectangles come from shared layout helpers in a 480-wide reference space, so the drawing
 * and the hit-testing stay aligned. Settings and local high scores are serialized to private
 * files, and messages queue in alerts until a touch dismisses them.
 */
package lanvenor.com;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import lanvenor.common.ARCommon;
import lanvenor.common.ARFlightInfo;
import lanvenor.common.ARGameItem;
import lanvenor.common.ARShip;
import lanvenor.common.ARStoreNode;
import lanvenor.common.ARUserInfo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;
import java.util.function.Consumer;

/**
 * Owns the whole game UI: the screen stack, the ARClient, the ARLevelManager, the Paints and
 * bitmaps, and the thread that keeps redrawing.
 */
public class AsteroidRaceView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * The game sprites are static, so every view shares them; the constructor decodes them only
	 * while asteroidSprites is still null.
	 */
	public static Bitmap asteroidSprites;
	public static Bitmap shieldSprite;
	public static Bitmap dustcloud;
	public static Bitmap speedUpArrow;
	public static Bitmap explosionSprites;
	public static Bitmap shipDragonfly;
	public static Bitmap shipDragonflyShield;

	/**
	 * Names passed to openFileInput and openFileOutput, so both files live in the app's private
	 * storage.
	 */
	private static final String SettingsFile = "ARSettings";
	private static final String HighScoresFile = "ARHighScores";
	/**
	 * Index i is both the label drawn on menuButton(i) and the entry MainMenuScreens[i] that the
	 * same button opens.
	 */
	private static final String[] MainMenuLabels = { "Play", "Multiplayer", "Upgrade", "Store", "Options", "High Scores", "Help" };
	/**
	 * The null entry lines up with "Multiplayer"; touchMainMenu starts a game search for it
	 * instead of pushing a screen.
	 */
	private static final ARCommon.CurrentScreen[] MainMenuScreens = { ARCommon.CurrentScreen.PickingLevel, null,
			ARCommon.CurrentScreen.CharacterUpgrade, ARCommon.CurrentScreen.Store, ARCommon.CurrentScreen.Options,
			ARCommon.CurrentScreen.Scoreboard, ARCommon.CurrentScreen.Help };
	private static final String[] HelpText = { "Fly your ship through the asteroid field.",
			"Touch the screen and the ship flies towards your finger; it shoots by itself.",
			"Space dust gives money, experience and a score multiplier; shields let you survive a hit.",
			"Finish a level to unlock the next one, or try Survival.",
			"Spend the points you earn on levelling up in Upgrade, and buy guns and ships in the Store.",
			"Multiplayer races you against another player; you can also race a recorded flight." };

	/**
	 * The top entry is the screen being shown; the stack starts with SelectCharacter, and popping
	 * returns to the screen underneath.
	 */
	public Stack<ARCommon.CurrentScreen> curScreen;
	public ARClient client;
	public ARLevelManager level;
	public ARStoreNode currentMenuNode;
	public int shownChar;
	public RequestRecordedGameState recordedGameState;
	/**
	 * Set by startLevel from the UI thread and consumed on the next updateGame, so per-game flags
	 * are cleared on the game thread.
	 */
	public boolean needsToReset;
	/**
	 * Rebuilt by drawGameOver on every frame, mapping each player's user_id to the row it was
	 * drawn in, so a touch on the Race Over screen can find which player was pressed.
	 */
	public Hashtable<Integer, RectF> finishedGamePlayerRects;
	public boolean fingerDown;
	public PointF fingerDownLocation;
	/**
	 * A value of (-1, -1) means no slide has started; steer records the press point here and
	 * resetSliding clears it.
	 */
	public PointF fingerDownStartLocation;
	public Paint headerPaint;
	public Paint normalText;
	public Typeface mTypeFace;
	public MediaPlayer explodemp;
	public MediaPlayer beepmp;
	public MediaPlayer musicmp;
	/**
	 * Keeps the unspent-points alert to a single showing instead of one per frame on the main
	 * menu.
	 */
	public boolean pointsAlertShown;
	public boolean showPleaseReviewScreen;
	public HighScoresState highScoresState;
	public UpgradeState upgradeState;
	public Vector<HighScoreEntry> highScores;
	SavedSettings settings;

	private AsteroidRaceActivity activity;
	/**
	 * Queued messages: drawScreen draws only the first entry, and each down-touch removes one, so
	 * the messages appear one after another.
	 */
	final Vector<String> alerts = new Vector<String>();
	private GameThread thread;
	private Vector<Star> stars = new Vector<Star>();
	private float nebulaOffset;
	private int loadingAngle;
	private Random random = new Random();
	private ARShip previewShip;
	/**
	 * An id of -1 together with an empty name means no player has been picked, and drawInfoPanel
	 * then draws nothing.
	 */
	private int infoUserId = -1;
	private String infoUserName = "";
	/**
	 * Makes sure each death adds only one high score even though updateGame keeps running while
	 * the level stays Dead.
	 */
	private boolean scoreRecorded;
	/**
	 * The screen and store node seen last, plus when they changed; screenAge uses these to hold
	 * off touches for ARSettings.MenuDelay after every change.
	 */
	private ARCommon.CurrentScreen shownScreen;
	private ARStoreNode shownNode;
	private long screenChangedAt;
	private float touchX, touchY;
	private Bitmap menuBackground, button, buttonOver, checkmark, loadingCircle, popover, characterBox, leftArrow, rightArrow,
			pauseButton, dashboard, nebula;
	private Paint outline, fill, lockedText;

	public AsteroidRaceView(AsteroidRaceActivity context) {
		super(context);
		activity = context;
		getHolder().addCallback(this);
		setFocusable(true);

		if (asteroidSprites == null) {
			asteroidSprites = bitmap(R.drawable.asteroidsprite);
			shieldSprite = bitmap(R.drawable.shieldasteroid);
			dustcloud = bitmap(R.drawable.dust);
			speedUpArrow = bitmap(R.drawable.speeduparrow);
			explosionSprites = bitmap(R.drawable.explosion);
			shipDragonfly = bitmap(R.drawable.shipdragonfly);
			shipDragonflyShield = bitmap(R.drawable.shipdragonflyshield);
		}
		menuBackground = bitmap(R.drawable.bigbg);
		button = bitmap(R.drawable.btnempty);
		buttonOver = bitmap(R.drawable.btnemptyover);
		checkmark = bitmap(R.drawable.checkmark);
		loadingCircle = bitmap(R.drawable.loadingcircle);
		popover = bitmap(R.drawable.loadingpopover);
		characterBox = bitmap(R.drawable.characterbox);
		leftArrow = bitmap(R.drawable.leftarrow);
		rightArrow = bitmap(R.drawable.rightarrow);
		pauseButton = bitmap(R.drawable.btnlargepause);
		dashboard = bitmap(R.drawable.dashboard);
		nebula = bitmap(R.drawable.nebulabg);

		mTypeFace = Typeface.DEFAULT_BOLD;
		headerPaint = textPaint(Color.WHITE);
		normalText = textPaint(Color.WHITE);
		lockedText = textPaint(Color.GRAY);
		setTextSizes();
		outline = new Paint();
		outline.setStyle(Paint.Style.STROKE);
		outline.setStrokeWidth(2);
		outline.setColor(Color.CYAN);
		fill = new Paint();

		// loadObject returns null on any failure, including a first run with no file, and the
		// instanceof check then falls back to defaults.
		Object saved = loadObject(SettingsFile);
		settings = saved instanceof SavedSettings ? (SavedSettings) saved : new SavedSettings();
		ARSettings.SoundOn = settings.SoundOn;
		ARSettings.ShowStars = settings.ShowStars;
		ARSettings.ShowNebula = settings.ShowNebula;
		// Copies the saved server address into ARSettings before newClient is built at the end of
		// the constructor.
		UpdateServerIP();
		saved = loadObject(HighScoresFile);
		// The Vector read back here is the one addHighScore writes.
		highScores = saved instanceof Vector ? (Vector<HighScoreEntry>) saved : new Vector<HighScoreEntry>();

		explodemp = MediaPlayer.create(context, R.raw.bomb);
		beepmp = MediaPlayer.create(context, R.raw.beep);
		musicmp = MediaPlayer.create(context, R.raw.asteroidrace);
		musicmp.setLooping(true);
		if (ARSettings.SoundOn) {
			musicmp.start();
		}

		curScreen = new Stack<ARCommon.CurrentScreen>();
		curScreen.push(ARCommon.CurrentScreen.SelectCharacter);
		recordedGameState = RequestRecordedGameState.None;
		highScoresState = HighScoresState.Local;
		upgradeState = UpgradeState.None;
		finishedGamePlayerRects = new Hashtable<Integer, RectF>();
		fingerDownLocation = new PointF(-1, -1);
		fingerDownStartLocation = new PointF(-1, -1);
		currentMenuNode = ARStoreNode.GenerateMenuLayout();

		// The level manager has to exist before newClient, because the client is constructed with
		// it.
		level = new ARLevelManager(context, ARSettings.StartSpeed);
		previewShip = new ARShip(0, 0, 0, 0, context);
		client = newClient();
	}

	private Bitmap bitmap(int id) {
		return BitmapFactory.decodeResource(getResources(), id);
	}

	private Paint textPaint(int color) {
		Paint p = new Paint();
		p.setColor(color);
		p.setAntiAlias(true);
		p.setTypeface(mTypeFace);
		return p;
	}

	/**
	 * Scales the reference font sizes to the current width; for a 720-pixel-wide view
	 * phoneScaleFactor is 1.5, so each size grows by half. onSizeChanged calls this again once the
	 * real width is known.
	 */
	private void setTextSizes() {
		headerPaint.setTextSize(ARSettings.TitleFontSize * ARSettings.phoneScaleFactor);
		normalText.setTextSize(ARSettings.TextFontSize * ARSettings.phoneScaleFactor);
		lockedText.setTextSize(ARSettings.TextFontSize * ARSettings.phoneScaleFactor);
	}

	/**
	 * Builds a client bound to the current level and gives it the locally saved players. It is
	 * used at startup and again whenever the previous client thread has terminated.
	 */
	private ARClient newClient() {
		ARClient c = new ARClient(level);
		c.account_users = ARUserInfo.loadPlayers(activity);
		return c;
	}

	// *** Saved data ***

	private Object loadObject(String file) {
		try (FileInputStream fis = activity.openFileInput(file)) {
			ObjectInputStream ois = new ObjectInputStream(fis);
			return ois.readObject();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * MODE_PRIVATE replaces the file's contents; a failure is reported through the alert queue
	 * instead of being thrown.
	 */
	private void saveObject(String file, Object o) {
		try (FileOutputStream fos = activity.openFileOutput(file, android.content.Context.MODE_PRIVATE)) {
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(o);
		} catch (Exception e) {
			AlertBox("Could not save " + file + "!");
		}
	}

	/**
	 * The three flags are copied from ARSettings first because the touch handlers change only
	 * those statics; the server fields already live in settings.
	 */
	private void saveSettings() {
		settings.SoundOn = ARSettings.SoundOn;
		settings.ShowStars = ARSettings.ShowStars;
		settings.ShowNebula = ARSettings.ShowNebula;
		saveObject(SettingsFile, settings);
	}

	/**
	 * Appends the score, sorts by HighScoreEntry's natural order, and trims the list. With
	 * MaxHighScoreCount 10 and ten entries already saved, the new eleventh entry is sorted in and
	 * setSize(10) drops whichever entry sorts last, then the list is saved.
	 */
	private void addHighScore(String name, int score) {
		HighScoreEntry entry = new HighScoreEntry();
		entry.name = name;
		entry.score = score;
		highScores.add(entry);
		Collections.sort(highScores);
		if (highScores.size() > ARSettings.MaxHighScoreCount) {
			highScores.setSize(ARSettings.MaxHighScoreCount);
		}
		saveObject(HighScoresFile, highScores);
	}

	public void UpdateServerIP() {
		ARSettings.ServerIp = settings.serverIP;
		ARSettings.ServerListenPort = settings.serverPort;
	}

	/**
	 * Finds the stored player by user_id with a linear scan, replaces that entry or appends a new
	 * one, and then writes the whole list. The search and the change hold the list's lock.
	 */
	public void SavePlayerInfo(ARUserInfo u) {
		Vector<ARUserInfo> users = client.account_users;
		synchronized (users) {
			int i = 0;
			while (i < users.size() && users.get(i).user_id != u.user_id) {
				i++;
			}
			if (i < users.size()) {
				users.set(i, u);
			} else {
				users.add(u);
			}
		}
		ARUserInfo.savePlayers(activity, users);
	}

	public void SubmitRecordedGame(ARFlightInfo flight) {
		client.submitRecordedFlight(flight);
	}

	/**
	 * Only records which player the info panel should show; drawInfoPanel does the lookup on each
	 * frame, and the id wins over the name when both are set.
	 */
	public void GetUserInfo(int user_id, String name) {
		infoUserId = user_id;
		infoUserName = name;
	}

	public void AlertBox(String message) {
		alerts.add(message);
	}

	public void resetSliding() {
		fingerDownStartLocation.set(-1, -1);
	}

	// *** The game loop ***

	public void surfaceCreated(SurfaceHolder holder) {
		thread = new GameThread();
		thread.start();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * Clears the flag and then waits for the loop to finish, so no frame is drawn on a surface
	 * that is going away; an interrupt just ends the wait.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		thread.running = false;
		try {
			thread.join();
		} catch (InterruptedException e) {
		}
	}

	private class GameThread extends Thread {
		/**
		 * volatile so that the UI thread's write in surfaceDestroyed is seen by the loop.
		 */
		volatile boolean running = true;

		GameThread() {
			super("GameLoop");
		}

		@Override
		public void run() {
			while (running) {
				long start = SystemClock.uptimeMillis();
				updateGame();
				// lockCanvas can return null when the surface is not ready; that frame is then
				// updated but not drawn.
				Canvas c = getHolder().lockCanvas();
				if (c != null) {
					try {
						drawScreen(c);
					} finally {
						// Posting in finally unlocks the canvas even if drawing throws; otherwise
						// the next lockCanvas could not succeed.
						getHolder().unlockCanvasAndPost(c);
					}
				}
				// Sleeps off whatever is left of the frame budget. With TargetFPS 30 the budget is
				// 1000/30 = 33 ms, so a 20 ms frame sleeps 13 ms and a 40 ms frame does not sleep.
				long wait = 1000 / ARSettings.TargetFPS - (SystemClock.uptimeMillis() - start);
				if (wait > 0) {
					try {
						sleep(wait);
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}

	@Override
	protected synchronized void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Layout is designed for a 480-pixel width, so a 720-pixel view gives a factor of 1.5, and
		// rect() and every text size scale by it.
		ARSettings.phoneScaleFactor = w / 480f;
		setTextSizes();
		stars.clear();
		// Scatters 60 new stars at random points across the new size, so stars never sit outside a
		// view that has shrunk.
		for (int i = 0; i < 60; i++) {
			stars.add(new Star(new PointF(random.nextFloat() * w, random.nextFloat() * h), 1 + random.nextFloat() * 2, 1 + random.nextInt(3)));
		}
	}

	/**
	 * Moves each star down by its speed times half the level speed; a star that falls below the
	 * bottom restarts at the top at a random x.
	 */
	public void moveStars() {
		for (int i = 0; i < stars.size(); i++) {
			Star star = stars.get(i);
			star.pt.y += star.speed * level.getCurrentLevelSpeed() / 2;
			if (star.pt.y > getHeight()) {
				star.pt.y = 0;
				star.pt.x = random.nextFloat() * getWidth();
			}
		}
	}

	/**
	 * Advances at a quarter of the level speed and wraps by one view height; drawPlaying draws two
	 * copies, one above the offset and one below it, so the seam never shows.
	 */
	public void moveNebula() {
		nebulaOffset += level.getCurrentLevelSpeed() / 4;
		if (nebulaOffset > getHeight()) {
			nebulaOffset -= getHeight();
		}
	}

	/** One frame's work: ticks the level while Playing shows, and the screens' own rules. */
	public synchronized void updateGame() {
		// Called every frame so that a screen change is timestamped as soon as it appears, even
		// without touches, and MenuDelay counts from that moment.
		screenAge();
		if (needsToReset) {
			needsToReset = false;
			scoreRecorded = false;
			fingerDown = false;
			resetSliding();
		}
		switch (curScreen.peek()) {
		case SelectCharacter:
			// A thread that has terminated cannot be started again, so a finished client is
			// replaced before the start check below.
			if (client.getState() == Thread.State.TERMINATED) {
				client = newClient();
			}
			if (client.getState() == Thread.State.NEW) {
				client.start();
			}
			break;
		case MainMenu:
			if (client.user.available_points > 0 && !pointsAlertShown) {
				pointsAlertShown = true;
				AlertBox("You have " + client.user.available_points + " unspent points! Spend them in Upgrade.");
			}
			if (showPleaseReviewScreen) {
				showPleaseReviewScreen = false;
				AlertBox("Level 10! If you enjoy Asteroid Race, please review it.");
			}
			break;
		case Playing:
			level.tick();
			// Records the score the first time the level is seen Dead, only for level numbers
			// below 99.
			if (level.state == ARCommon.LevelState.Dead && level.currentLevel < 99 && !scoreRecorded) {
				scoreRecorded = true;
				addHighScore(client.user.name, level.currentScore);
			}
			break;
		default:
			break;
		}
	}

	/** Time since the shown screen last changed, noting a change when there is one. */
	private long screenAge() {
		long now = SystemClock.uptimeMillis();
		// Comparing the store node as well means that stepping into a store category counts as a
		// screen change and restarts the touch delay.
		if (curScreen.peek() != shownScreen || currentMenuNode != shownNode) {
			shownScreen = curScreen.peek();
			shownNode = currentMenuNode;
			screenChangedAt = now;
		}
		return now - screenChangedAt;
	}

	// *** Layout: every button is drawn and hit-tested on these rectangles ***

	RectF rect(float left, float top, float right, float bottom) {
		float s = ARSettings.phoneScaleFactor;
		return new RectF(left * s, top * s, right * s, bottom * s);
	}

	/**
	 * Rows are 70 units tall and 85 apart; button 6 spans 640 to 710.
	 */
	RectF menuButton(int i) {
		return rect(90, 130 + i * 85, 390, 200 + i * 85);
	}

	/**
	 * Five level buttons per row. For n = 7, column (6 % 5) = 1 and row 6 / 5 = 1, which gives
	 * left 107, top 190, right 187 and bottom 270.
	 */
	RectF levelButton(int n) {
		return rect(15 + (n - 1) % 5 * 92, 100 + (n - 1) / 5 * 90, 95 + (n - 1) % 5 * 92, 180 + (n - 1) / 5 * 90);
	}

	/**
	 * Rows match the stat text drawn at 185 + i*70 in drawUpgrade, so each "+" sits beside its own
	 * stat.
	 */
	RectF plusButton(int i) {
		return rect(380, 145 + i * 70, 450, 205 + i * 70);
	}

	/**
	 * Two tabs side by side: tab 0 spans 40 to 235 and tab 1 spans 245 to 440.
	 */
	RectF tabButton(int i) {
		return rect(40 + i * 205, 90, 235 + i * 205, 150);
	}

	RectF characterBoxRect() {
		return rect(90, 200, 390, 480);
	}

	RectF leftArrowRect() {
		return rect(10, 290, 80, 390);
	}

	RectF rightArrowRect() {
		return rect(400, 290, 470, 390);
	}

	RectF pauseRect() {
		return rect(400, 10, 470, 80);
	}

	RectF popoverRect() {
		return rect(60, 300, 420, 500);
	}

	/**
	 * Tests the last touch position, which is in pixels, so r must already be scaled by rect().
	 */
	private boolean hit(RectF r) {
		return r.contains(touchX, touchY);
	}

	// *** Drawing ***

	public synchronized void drawScreen(Canvas c) {
		c.drawColor(Color.BLACK);
		ARCommon.CurrentScreen screen = curScreen.peek();
		if (screen != ARCommon.CurrentScreen.Playing) {
			c.drawBitmap(menuBackground, null, rect(0, 0, 480, 800), null);
		}
		switch (screen) {
		case SelectCharacter:
			drawSelectCharacter(c);
			break;
		case MainMenu:
			drawMainMenu(c);
			break;
		case PickingLevel:
			drawPickingLevel(c);
			break;
		case Playing:
			drawPlaying(c);
			break;
		case Paused:
			title(c, "Paused");
			drawButton(c, menuButton(2), "Resume");
			drawButton(c, menuButton(3), "Main menu");
			break;
		case Options:
			drawOptions(c);
			break;
		case Scoreboard:
			drawScoreboard(c);
			break;
		case Help:
			title(c, "Help");
			drawLines(c, HelpText, 130, 32);
			break;
		case CharacterUpgrade:
			drawUpgrade(c);
			break;
		case Store:
			drawStore(c);
			break;
		case MultiplayerGameStart:
			drawGameStart(c);
			break;
		case MultiplayerGameOver:
			drawGameOver(c);
			break;
		}
		synchronized (alerts) {
			if (!alerts.isEmpty()) {
				drawBox(c, rect(30, 280, 450, 520), alerts.get(0), "(touch to close)");
			}
		}
	}

	private void centered(Canvas c, String s, float x, float y, Paint p) {
		// The Paints are shared, so the alignment is set back to LEFT for later drawText calls
		// that place text by its left edge.
		p.setTextAlign(Paint.Align.CENTER);
		c.drawText(s, x, y, p);
		p.setTextAlign(Paint.Align.LEFT);
	}

	private void title(Canvas c, String s) {
		centered(c, s, getWidth() / 2f, 60 * ARSettings.phoneScaleFactor, headerPaint);
	}

	private void line(Canvas c, String s, float y) {
		centered(c, s, getWidth() / 2f, y * ARSettings.phoneScaleFactor, normalText);
	}

	private void drawButton(Canvas c, RectF r, String label) {
		drawButton(c, r, label, button);
	}

	private void drawButton(Canvas c, RectF r, String label, Bitmap image) {
		c.drawBitmap(image, null, r, null);
		c.drawRect(r, outline);
		// Lowering the baseline by a third of the text size roughly centres the label vertically
		// in the button.
		centered(c, label, r.centerX(), r.centerY() + normalText.getTextSize() / 3, normalText);
	}

	private void drawBar(Canvas c, RectF r, float part, int color) {
		fill.setColor(color);
		// The fill fraction is clamped to 0..1, so a ratio of 1.4 draws a full bar and -0.2 draws
		// an empty one.
		c.drawRect(r.left, r.top, r.left + r.width() * Math.max(0, Math.min(1, part)), r.bottom, fill);
		c.drawRect(r, outline);
	}

	/**
	 * top is in reference units; each wrapped line advances 32 units, and each paragraph adds 12
	 * more.
	 */
	private void drawLines(Canvas c, String[] texts, float top, int maxChars) {
		float y = top;
		for (String text : texts) {
			for (String l : wrap(text, maxChars)) {
				line(c, l, y);
				y += 32;
			}
			y += 12;
		}
	}

	/**
	 * Greedy word wrap that breaks before a word once the current length plus the word's length
	 * reaches maxChars. With maxChars 10, "aaaa bbbb cc" gives "aaaa bbbb", since 4+4 < 10, then
	 * "cc", since 9+2 >= 10. An overlong word gets a line of its own, and an empty text yields one
	 * empty line.
	 */
	private static Vector<String> wrap(String text, int maxChars) {
		Vector<String> lines = new Vector<String>();
		String current = "";
		for (String word : text.split(" ")) {
			if (current.length() > 0 && current.length() + word.length() >= maxChars) {
				lines.add(current);
				current = "";
			}
			current += (current.length() > 0 ? " " : "") + word;
		}
		lines.add(current);
		return lines;
	}

	private void drawBox(Canvas c, RectF r, String text, String footer) {
		fill.setColor(Color.rgb(10, 20, 60));
		c.drawRect(r, fill);
		c.drawRect(r, outline);
		float s = ARSettings.phoneScaleFactor;
		// line() multiplies by the scale factor, so the box's pixel edges are converted back to
		// reference units first.
		float y = r.top / s + 50;
		for (String l : wrap(text, 28)) {
			line(c, l, y);
			y += 32;
		}
		line(c, footer, r.bottom / s - 20);
	}

	private void drawPopover(Canvas c, String text, String footer) {
		RectF r = popoverRect();
		c.drawBitmap(popover, null, r, null);
		drawBox(c, r, text, footer);
		drawLoadingCircle(c, rect(210, 400, 270, 460));
	}

	/**
	 * Turns 10 degrees on each call, giving a full spin every 36 frames. save and restore keep the
	 * rotation from affecting later drawing, and the angle is shared by every circle drawn.
	 */
	private void drawLoadingCircle(Canvas c, RectF r) {
		loadingAngle = (loadingAngle + 10) % 360;
		c.save();
		c.rotate(loadingAngle, r.centerX(), r.centerY());
		c.drawBitmap(loadingCircle, null, r, null);
		c.drawArc(r, 0, 270, false, outline);
		c.restore();
	}

	private void drawSelectCharacter(Canvas c) {
		title(c, "Select Character");
		Vector<ARUserInfo> users = client.account_users;
		if (users.isEmpty()) {
			line(c, "Touch New to create a character.", 340);
		} else {
			// Clamps the index because the player list can change size between frames, for example
			// after a character is created.
			shownChar = Math.max(0, Math.min(shownChar, users.size() - 1));
			ARUserInfo u = users.get(shownChar);
			c.drawBitmap(characterBox, null, characterBoxRect(), null);
			c.drawRect(characterBoxRect(), outline);
			// One preview ship is reused; only its user changes, to draw the character that is
			// shown.
			previewShip.user = u;
			previewShip.drawShip(c, rect(190, 240, 290, 340));
			line(c, u.toString(), 420);
			if (shownChar > 0) {
				c.drawBitmap(leftArrow, null, leftArrowRect(), null);
				centered(c, "<", leftArrowRect().centerX(), leftArrowRect().centerY(), headerPaint);
			}
			if (shownChar < users.size() - 1) {
				c.drawBitmap(rightArrow, null, rightArrowRect(), null);
				centered(c, ">", rightArrowRect().centerX(), rightArrowRect().centerY(), headerPaint);
			}
		}
		drawButton(c, menuButton(6), "New");
	}

	private void drawMainMenu(Canvas c) {
		ARUserInfo u = client.user;
		title(c, u.name);
		line(c, "Level " + u.level + "    Money " + u.money, 92);
		drawBar(c, rect(90, 102, 390, 116), (float) u.exp / ARUserInfo.getExpToLevel(u.level), Color.GREEN);
		for (int i = 0; i < MainMenuLabels.length; i++) {
			drawButton(c, menuButton(i), MainMenuLabels[i]);
		}
		if (client.gameState == ARCommon.GameState.Waiting) {
			drawPopover(c, "Searching for a game...", "(touch to stop)");
		}
	}

	private void drawPickingLevel(Canvas c) {
		title(c, "Pick a Level");
		for (int n = 1; n <= ARSettings.MaxLevel; n++) {
			RectF r = levelButton(n);
			// Levels above max_level_unlocked are marked with "*" in grey; touchPickingLevel
			// accepts only the unlocked ones.
			boolean locked = n > client.user.max_level_unlocked;
			c.drawBitmap(button, null, r, null);
			c.drawRect(r, outline);
			centered(c, locked ? n + "*" : "" + n, r.centerX(), r.centerY(), locked ? lockedText : headerPaint);
		}
		line(c, "* locked", 475);
		drawButton(c, menuButton(5), "Survival");
		drawButton(c, menuButton(6), "Race a recorded flight");
		if (recordedGameState == RequestRecordedGameState.Requested) {
			drawPopover(c, "Loading a recorded flight...", "");
		}
	}

	private void drawPlaying(Canvas c) {
		float travel = level.travel_distance;
		if (ARSettings.ShowNebula) {
			c.drawBitmap(nebula, null, new RectF(0, nebulaOffset - getHeight(), getWidth(), nebulaOffset), null);
			c.drawBitmap(nebula, null, new RectF(0, nebulaOffset, getWidth(), nebulaOffset + getHeight()), null);
		}
		if (ARSettings.ShowStars) {
			fill.setColor(Color.WHITE);
			for (int i = 0; i < stars.size(); i++) {
				c.drawCircle(stars.get(i).pt.x, stars.get(i).pt.y, stars.get(i).size, fill);
			}
		}
		for (int i = 0; i < level.envObjects.size(); i++) {
			level.envObjects.get(i).drawObject(c, travel);
		}
		// The explosion sheet is a row of square frames whose side is the sheet height, so the
		// frame count is width divided by height. An explosion is dropped once its step passes the
		// last frame, and i-- keeps the next entry from being skipped.
		int frame = explosionSprites.getHeight();
		for (int i = 0; i < level.explosions.size(); i++) {
			ExplosionInfo e = level.explosions.get(i);
			int step = e.getAnimationStep();
			if (step >= explosionSprites.getWidth() / frame) {
				level.explosions.remove(i--);
				continue;
			}
			// Explosion positions are in level space, so travel is added to y to place them on
			// screen.
			c.drawBitmap(explosionSprites, new Rect(step * frame, 0, (step + 1) * frame, frame),
					new RectF(e.location.x - e.size, e.location.y + travel - e.size, e.location.x + e.size, e.location.y + travel + e.size), null);
			e.tick();
		}
		for (int i = 0; i < level.screenTexts.size(); i++) {
			TextInfo t = level.screenTexts.get(i);
			// Finished texts are removed during the loop, again using i-- so no entry is skipped.
			if (t.isDone()) {
				level.screenTexts.remove(i--);
			} else {
				t.Draw(c);
			}
		}
		if (level.playerShip.user.can_preview_sideshooters) {
			fill.setColor(Color.RED);
			for (int i = 0; i < level.sideShooters.size(); i++) {
				float y = level.sideShooters.get(i).y;
				// Each side shooter is marked at the left or right edge according to the sign of
				// its x.
				c.drawCircle(level.sideShooters.get(i).x < 0 ? 12 : getWidth() - 12, y, 10 * ARSettings.phoneScaleFactor, fill);
			}
		}
		drawDashboard(c);
		c.drawBitmap(pauseButton, null, pauseRect(), null);
		c.drawRect(pauseRect(), outline);
		centered(c, "II", pauseRect().centerX(), pauseRect().centerY() + 10, headerPaint);
		// The Game Over overlay and its buttons appear only for level numbers below 99, matching
		// the touch handling for Playing.
		if (level.state == ARCommon.LevelState.Dead && level.currentLevel < 99) {
			line(c, "Game Over", 300);
			line(c, "Score: " + level.currentScore, 340);
			drawButton(c, menuButton(4), "Play again");
			drawButton(c, menuButton(5), "Main menu");
		}
	}

	private void drawDashboard(Canvas c) {
		float s = ARSettings.phoneScaleFactor;
		c.drawBitmap(dashboard, null, rect(0, 715, 480, 800), null);
		c.drawText("Score: " + level.currentScore, 10 * s, 740 * s, normalText);
		c.drawText("Speed: " + (int) level.getCurrentLevelSpeed(), 300 * s, 740 * s, normalText);
		drawBar(c, rect(10, 750, 470, 764), (float) level.playerShip.shield / level.playerShip.user.ship_shield_strength, Color.CYAN);
		RectF progress = rect(10, 774, 470, 792);
		boolean race = level.currentLevel == 99 || level.currentLevel == 100;
		// Levels 99 and 100 count as races: progress is -y over the distance, with 10000 for level
		// 99. A y of -2500 on level 99 fills a quarter of the bar.
		float distance = level.currentLevel == 99 ? 10000 : level.p_current_level_parameters.level_length;
		drawBar(c, progress, race ? -level.playerShip.user.y / distance : level.getLevelProgress(), Color.GREEN);
		if (race) {
			fill.setColor(Color.RED);
			// Iterates a snapshot array of the players map and draws a red tick for every player
			// except the local user.
			for (ARUserInfo pl : client.players.values().toArray(new ARUserInfo[0])) {
				if (pl.user_id != client.user.user_id) {
					float x = progress.left + progress.width() * Math.max(0, Math.min(1, -pl.y / distance));
					c.drawRect(x - 3, progress.top - 4, x + 3, progress.bottom + 4, fill);
				}
			}
		}
	}

	private void drawOptions(Canvas c) {
		title(c, "Options");
		boolean[] on = { ARSettings.SoundOn, ARSettings.ShowStars, ARSettings.ShowNebula };
		String[] labels = { "Sound", "Stars", "Nebula" };
		// Buttons 0 to 2 are the toggles that touchOptions flips by the same index, and each one
		// that is on gets a checkmark at its right end.
		for (int i = 0; i < on.length; i++) {
			drawButton(c, menuButton(i), labels[i] + (on[i] ? ": on" : ": off"));
			if (on[i]) {
				RectF r = menuButton(i);
				c.drawBitmap(checkmark, null, new RectF(r.right - r.height(), r.top, r.right, r.bottom), null);
			}
		}
		drawButton(c, menuButton(3), "Server " + settings.serverIP + ":" + settings.serverPort);
	}

	private void drawScoreboard(Canvas c) {
		title(c, "High Scores");
		// One tab per HighScoresState value in enum order, and the selected tab uses the
		// highlighted button image.
		for (HighScoresState tab : HighScoresState.values()) {
			drawButton(c, tabButton(tab.ordinal()), tab.name(), tab == highScoresState ? buttonOver : button);
		}
		if (highScoresState == HighScoresState.Local) {
			float s = ARSettings.phoneScaleFactor;
			for (int i = 0; i < highScores.size(); i++) {
				HighScoreEntry e = highScores.get(i);
				c.drawText((i + 1) + ". " + e.name, 60 * s, (200 + i * 45) * s, normalText);
				c.drawText("" + e.score, 340 * s, (200 + i * 45) * s, normalText);
			}
		} else {
			drawButton(c, menuButton(1), "Find a player");
			drawInfoPanel(c, 300);
		}
	}

	private void drawInfoPanel(Canvas c, float top) {
		if (infoUserId == -1 && infoUserName.length() == 0) {
			return;
		}
		// Looks the player up again on every frame with false, and shows a spinner until
		// recievedFromServer is set.
		ARUserInfo u = infoUserId != -1 ? client.getUserInfo(infoUserId, false) : client.getUserInfo(infoUserName, false);
		RectF panel = rect(40, top, 440, top + 220);
		fill.setColor(Color.rgb(10, 20, 60));
		c.drawRect(panel, fill);
		c.drawRect(panel, outline);
		if (!u.recievedFromServer) {
			line(c, "Loading...", top + 40);
			drawLoadingCircle(c, rect(210, top + 80, 270, top + 140));
			return;
		}
		drawLines(c, new String[] { u.name, "Level " + u.level, "Wins " + u.multiplayer_wins + "   Losses " + u.multiplayer_losses,
				"Tries " + u.multiplayer_tries + "   Deaths " + u.multiplayer_deaths }, top + 40, 40);
	}

	private void drawUpgrade(Canvas c) {
		ARUserInfo u = client.user;
		title(c, "Upgrade " + u.name);
		String[] stats = { "Handling: " + u.ship_handling, "Max speed: " + u.ship_max_speed, "Shield strength: " + u.ship_shield_strength };
		float s = ARSettings.phoneScaleFactor;
		for (int i = 0; i < stats.length; i++) {
			c.drawText(stats[i], 40 * s, (185 + i * 70) * s, normalText);
			// "+" buttons are shown only while points are being spent and at least one point is
			// left.
			if (upgradeState == UpgradeState.AllocatingPoints && u.available_points > 0) {
				drawButton(c, plusButton(i), "+");
			}
		}
		line(c, "Experience " + u.exp + " / " + ARUserInfo.getExpToLevel(u.level), 380);
		drawBar(c, rect(90, 392, 390, 406), (float) u.exp / ARUserInfo.getExpToLevel(u.level), Color.GREEN);
		line(c, "Unspent points: " + u.available_points, 450);
		drawButton(c, menuButton(5), upgradeState == UpgradeState.AllocatingPoints ? "Done" : "Spend points");
	}

	private void drawStore(Canvas c) {
		ARStoreNode node = currentMenuNode;
		title(c, node.name);
		line(c, "Money: " + client.user.money, 100);
		// A node with children is a category that lists its children, and only the leaf children
		// show a cost. A leaf is an item, with its description and a Buy or Equip button.
		if (!node.children.isEmpty()) {
			for (int i = 0; i < node.children.size(); i++) {
				ARStoreNode child = node.children.get(i);
				drawButton(c, menuButton(i), child.children.isEmpty() ? child.name + " (" + child.cost + ")" : child.name);
			}
		} else {
			drawLines(c, new String[] { node.description, "Cost: " + node.cost }, 200, 30);
			drawButton(c, menuButton(5), owns(client.user, node) ? "Equip" : "Buy");
		}
	}

	private void drawGameStart(Canvas c) {
		title(c, "Race Found");
		float s = ARSettings.phoneScaleFactor;
		ARUserInfo[] players = client.players.values().toArray(new ARUserInfo[0]);
		for (int i = 0; i < players.length; i++) {
			c.drawText(players[i].name + (players[i].isReady ? "  ready" : ""), 60 * s, (180 + i * 60) * s, normalText);
			if (players[i].isReady) {
				c.drawBitmap(checkmark, null, rect(380, 145 + i * 60, 430, 195 + i * 60), null);
			}
		}
		drawButton(c, menuButton(5), "Start");
	}

	private void drawGameOver(Canvas c) {
		title(c, "Race Over");
		// A winner id that is not in the map shows "nobody".
		ARUserInfo winner = client.players.get(client.winnerId);
		line(c, "Winner: " + (winner == null ? "nobody" : winner.name), 110);
		ARUserInfo[] players = client.players.values().toArray(new ARUserInfo[0]);
		for (int i = 0; i < players.length; i++) {
			RectF r = rect(40, 140 + i * 60, 440, 190 + i * 60);
			// The rectangle map is refreshed here during drawing, so the Race Over touch handler
			// hit-tests exactly the rows on screen.
			finishedGamePlayerRects.put(players[i].user_id, r);
			drawButton(c, r, players[i].name + (players[i].isDead ? " died" : " finished"));
		}
		drawInfoPanel(c, 410);
		drawButton(c, menuButton(6), "Main menu");
	}

	// *** Touches ***

	@Override
	public synchronized boolean onTouchEvent(MotionEvent event) {
		// The coordinates are stored first because every hit() test below reads them.
		touchX = event.getX();
		touchY = event.getY();
		int action = event.getActionMasked();
		ARCommon.CurrentScreen screen = curScreen.peek();
		// A down-touch while an alert is showing only dismisses it, so the same press cannot also
		// press a button under the box.
		if (action == MotionEvent.ACTION_DOWN && !alerts.isEmpty()) {
			alerts.remove(0);
			return true;
		}
		// During live play every action, including moves and ups, goes to steering instead of the
		// button logic.
		if (screen == ARCommon.CurrentScreen.Playing && level.state != ARCommon.LevelState.Dead) {
			steer(action);
			return true;
		}
		// Menu screens react only to presses that come at least MenuDelay after the screen
		// changed. With a delay of 300 ms, a press within 300 ms of a new screen appearing is
		// ignored, so one tap cannot trigger two screens.
		if (action != MotionEvent.ACTION_DOWN || screenAge() < ARSettings.MenuDelay) {
			return true;
		}
		switch (screen) {
		case SelectCharacter:
			touchSelectCharacter();
			break;
		case MainMenu:
			touchMainMenu();
			break;
		case PickingLevel:
			touchPickingLevel();
			break;
		case Playing:
			if (level.currentLevel < 99 && hit(menuButton(4))) {
				startLevel(level.currentLevel);
			} else if (level.currentLevel < 99 && hit(menuButton(5))) {
				// startLevel swapped PickingLevel for Playing, so popping here returns to the main
				// menu.
				curScreen.pop();
				SavePlayerInfo(client.user);
			}
			break;
		case Paused:
			if (hit(menuButton(2))) {
				curScreen.pop();
			} else if (hit(menuButton(3))) {
				// "Main menu" from the pause screen is handled as a back key press sent to the
				// activity.
				activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
			break;
		case Options:
			touchOptions();
			break;
		case Scoreboard:
			for (int i = 0; i < HighScoresState.values().length; i++) {
				if (hit(tabButton(i))) {
					highScoresState = HighScoresState.values()[i];
				}
			}
			if (highScoresState == HighScoresState.Web && hit(menuButton(1))) {
				askText("Find a player", "", name -> client.getUserInfo(name, true));
			}
			break;
		case CharacterUpgrade:
			touchUpgrade();
			break;
		case Store:
			touchStore();
			break;
		case MultiplayerGameStart:
			if (hit(menuButton(5))) {
				client.acceptGame();
			}
			break;
		case MultiplayerGameOver:
			// Iterates a copy, because drawGameOver refills the map on the game thread.
			for (Map.Entry<Integer, RectF> row : new Hashtable<Integer, RectF>(finishedGamePlayerRects).entrySet()) {
				if (hit(row.getValue())) {
					client.getUserInfo(row.getKey(), true);
				}
			}
			if (hit(menuButton(6))) {
				curScreen.pop();
			}
			break;
		default:
			break;
		}
		// Stamps any screen change this touch made, so the next screen's delay starts now.
		screenAge();
		return true;
	}

	private void steer(int action) {
		switch (action) {
		// A press on the pause button pushes Paused on top of Playing, so Resume only has to pop
		// it. Any other press records where the slide started and then deliberately falls through
		// to the move case.
		case MotionEvent.ACTION_DOWN:
			if (hit(pauseRect())) {
				fingerDown = false;
				curScreen.push(ARCommon.CurrentScreen.Paused);
				return;
			}
			fingerDownStartLocation.set(touchX, touchY);
		case MotionEvent.ACTION_MOVE:
			fingerDown = true;
			fingerDownLocation.set(touchX, touchY);
			break;
		// Any other action, such as up or cancel, stops the ship from following the finger.
		default:
			fingerDown = false;
			break;
		}
	}

	/**
	 * Shows a one-line text dialog; the callback runs only on OK and gets the trimmed text.
	 */
	private void askText(String title, String text, final Consumer<String> done) {
		final EditText edit = new EditText(getContext());
		edit.setSingleLine();
		edit.setText(text);
		new AlertDialog.Builder(getContext()).setTitle(title).setView(edit)
				.setPositiveButton("OK", (dialog, which) -> done.accept(edit.getText().toString().trim()))
				.setNegativeButton("Cancel", null).show();
	}

	private void startLevel(int n) {
		// ARSettings.StartLevel is set before restartLevel is called, and needsToReset makes the
		// next updateGame clear the per-game flags.
		ARSettings.StartLevel = n;
		level.restartLevel(true);
		needsToReset = true;
		// Replacing the top screen instead of pushing means that "Play again" never stacks a
		// second Playing.
		curScreen.pop();
		curScreen.push(ARCommon.CurrentScreen.Playing);
	}

	private void touchSelectCharacter() {
		Vector<ARUserInfo> users = client.account_users;
		// The arrows are tested first; they lie outside the character box, so the branch order
		// only matters for the bounds checks.
		if (!users.isEmpty() && shownChar > 0 && hit(leftArrowRect())) {
			shownChar--;
		} else if (shownChar < users.size() - 1 && hit(rightArrowRect())) {
			shownChar++;
		} else if (!users.isEmpty() && hit(characterBoxRect())) {
			client.selectPlayer(users.get(Math.min(shownChar, users.size() - 1)));
			curScreen.push(ARCommon.CurrentScreen.MainMenu);
		} else if (hit(menuButton(6))) {
			askText("Name of the new character", "", name -> client.createNewUser(name));
		}
	}

	private void touchMainMenu() {
		// While a game search is waiting, only a touch on the popover counts, and it leaves the
		// search; every other button is ignored.
		if (client.gameState == ARCommon.GameState.Waiting) {
			if (hit(popoverRect())) {
				client.leaveGame();
			}
			return;
		}
		for (int i = 0; i < MainMenuLabels.length; i++) {
			if (hit(menuButton(i))) {
				if (MainMenuScreens[i] == null) {
					client.findGame();
				} else {
					// upgradeState is reset so that Upgrade always opens with its points locked.
					upgradeState = UpgradeState.None;
					curScreen.push(MainMenuScreens[i]);
				}
			}
		}
	}

	private void touchPickingLevel() {
		// Only unlocked levels respond, even though every level up to MaxLevel is drawn.
		for (int n = 1; n <= Math.min(ARSettings.MaxLevel, client.user.max_level_unlocked); n++) {
			if (hit(levelButton(n))) {
				startLevel(n);
				return;
			}
		}
		if (hit(menuButton(5))) {
			// Survival is started as the level numbered one past MaxLevel.
			startLevel(ARSettings.MaxLevel + 1);
		} else if (hit(menuButton(6))) {
			// Sets Requested before asking the client, so drawPickingLevel shows the loading
			// popover.
			recordedGameState = RequestRecordedGameState.Requested;
			client.requestRecordedGame();
		}
	}

	private void touchOptions() {
		if (hit(menuButton(0))) {
			ARSettings.SoundOn = !ARSettings.SoundOn;
			if (ARSettings.SoundOn) {
				musicmp.start();
			} else {
				musicmp.pause();
			}
		} else if (hit(menuButton(1))) {
			ARSettings.ShowStars = !ARSettings.ShowStars;
		} else if (hit(menuButton(2))) {
			ARSettings.ShowNebula = !ARSettings.ShowNebula;
		} else {
			if (hit(menuButton(3))) {
				askText("Server address (host:port)", settings.serverIP + ":" + settings.serverPort, address -> {
					// The port is whatever follows the last colon. For "host:7000" the port is
					// 7000 and the host is "host". Without a colon, parseInt or substring(0, -1)
					// throws before either field is assigned, so both stay unchanged and the alert
					// is queued.
					int colon = address.lastIndexOf(':');
					try {
						int port = Integer.parseInt(address.substring(colon + 1));
						settings.serverIP = address.substring(0, colon);
						settings.serverPort = port;
					} catch (RuntimeException e) {
						AlertBox("Write the address as host:port.");
					}
					saveSettings();
					UpdateServerIP();
				});
			}
			// Returns before the toggle save below, because the server change is saved inside the
			// dialog callback, and touches outside every button save nothing.
			return;
		}
		saveSettings();
	}

	private void touchUpgrade() {
		ARUserInfo u = client.user;
		if (upgradeState == UpgradeState.None) {
			if (hit(menuButton(5))) {
				upgradeState = UpgradeState.AllocatingPoints;
			}
			return;
		}
		// Each hit on a "+" spends one point: handling +1, max speed +1, or shield strength +10.
		// The loop stops once no points are left.
		for (int i = 0; i < 3 && u.available_points > 0; i++) {
			if (hit(plusButton(i))) {
				u.available_points--;
				if (i == 0) {
					u.ship_handling++;
				} else if (i == 1) {
					u.ship_max_speed++;
				} else {
					u.ship_shield_strength += 10;
				}
			}
		}
		// "Done" sends the updated user through the client, saves it locally, and locks the "+"
		// buttons again.
		if (hit(menuButton(5))) {
			client.clientUpdateUser();
			SavePlayerInfo(u);
			upgradeState = UpgradeState.None;
		}
	}

	private static ARCommon.ItemType itemType(ARStoreNode node) {
		// Only gun nodes count as weapons; every other store item is treated as a ship.
		return node.item instanceof ARShip.GunType ? ARCommon.ItemType.Weapon : ARCommon.ItemType.Ship;
	}

	/**
	 * An item counts as owned when a bought item has the same type and its item_id equals the node
	 * item's enum ordinal.
	 */
	private static boolean owns(ARUserInfo u, ARStoreNode node) {
		for (ARGameItem item : u.bought_items.toArray(new ARGameItem[0])) {
			if (item.type == itemType(node) && item.item_id == ((Enum<?>) node.item).ordinal()) {
				return true;
			}
		}
		return false;
	}

	private void touchStore() {
		ARStoreNode node = currentMenuNode;
		// In a category, a touch moves currentMenuNode into the chosen child; screenAge sees the
		// node change and delays the next touch.
		if (!node.children.isEmpty()) {
			for (int i = 0; i < node.children.size(); i++) {
				if (hit(menuButton(i))) {
					currentMenuNode = node.children.get(i);
				}
			}
			return;
		}
		if (!hit(menuButton(5))) {
			return;
		}
		ARUserInfo u = client.user;
		boolean owned = owns(u, node);
		// Equipping an owned item is always allowed; buying needs at least the item's cost in
		// money.
		if (!owned && u.money < node.cost) {
			AlertBox("Not enough money!");
			return;
		}
		if (node.item instanceof ARShip.GunType) {
			u.gun_type = (ARShip.GunType) node.item;
		} else {
			u.ship_type = (ARShip.ShipType) node.item;
		}
		// An owned item is only equipped, with the user sent and saved. A new item is paid for
		// here and reported to the client as a purchase by type and ordinal.
		if (owned) {
			client.clientUpdateUser();
			SavePlayerInfo(u);
		} else {
			u.money -= node.cost;
			client.BuyItem(itemType(node), ((Enum<?>) node.item).ordinal());
		}
	}
}
