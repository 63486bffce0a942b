/*
 * Holds one player's profile and live race state as it moves between a database row, network
 * packets and a local cache. Instances start from defaults keyed by a user id, from a result-set
 * row, or from the serialized cache, and UpdateUser overwrites one instance in place from another.
 * loadPlayers reads the cache as one private file, and savePlayers rewrites it whole. Gaining
 * experience raises the player at most one level per call, and each level costs level × 25 points.
 */
package lanvenor.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import lanvenor.com.ARClient;
import lanvenor.com.ARLevelManager;
import lanvenor.com.ARSettings;
import lanvenor.com.AsteroidRaceActivity;
import lanvenor.com.TextInfo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.ResultSet;
import java.util.Vector;

public class ARUserInfo implements Serializable {
	public int user_id;
	public String name;
	public int level;
	public int max_level_unlocked;
	public int account_id;
	public int money;
	public ARShip.ShipType ship_type;
	public int exp;
	public int ship_max_speed;
	public int ship_handling;
	public int ship_shield_strength;
	public int multiplayer_wins;
	public int multiplayer_losses;
	public int multiplayer_tries;
	public int multiplayer_deaths;
	public int available_points;
	public ARShip.GunType gun_type;
	public boolean can_preview_sideshooters;
	
	/**
	 * Fields from here down describe the current race and its network timing rather than stored
	 * progress; resetForNewGame clears most of them.
	 */
	public int x;
	public int y;
	public int speed;
	public boolean isDead;
	public boolean isFinishedWithLevel;
	public boolean isReady;
	public long lastUpdateTick;
	public long localTickRecieved;
	public boolean recievedFromServer;
	public Vector<ARGameItem> bought_items;
	
	/**
	 * Copies every field of u, so code holding this instance sees the new values; bought_items is
	 * assigned rather than copied, so both objects then share one Vector.
	 */
	public void UpdateUser(ARUserInfo u) {
		name = u.name;
		can_preview_sideshooters = u.can_preview_sideshooters;
		gun_type = u.gun_type;
		user_id = u.user_id;
		level = u.level;
		max_level_unlocked = u.max_level_unlocked;
		money = u.money;
		account_id = u.account_id;
		ship_type = u.ship_type;
		exp = u.exp;
		ship_max_speed = u.ship_max_speed;		
		ship_handling = u.ship_handling;
		ship_shield_strength = u.ship_shield_strength;
		multiplayer_wins = u.multiplayer_wins;
		multiplayer_losses = u.multiplayer_losses;
		multiplayer_tries = u.multiplayer_tries;
		multiplayer_deaths = u.multiplayer_deaths;
		available_points = u.available_points;
		x = u.x;
		y = u.y;
		speed = u.speed;
		isDead = u.isDead;
		isFinishedWithLevel = u.isFinishedWithLevel;
		isReady = u.isReady;
		lastUpdateTick = u.lastUpdateTick;
		localTickRecieved = u.localTickRecieved;
		recievedFromServer = u.recievedFromServer;
		bought_items = u.bought_items;
	}
	
	public ARUserInfo(ResultSet rs) {
		// Builds a user from a row of the user table.
		this(-1);
		try {
			user_id = rs.getInt("user_id");
			level = rs.getInt("level");
			max_level_unlocked = rs.getInt("max_level_unlocked");
			money = rs.getInt("money");
			name = rs.getString("name");
			account_id = rs.getInt("account_id");
			// Stored as an enum ordinal; a value outside ShipType's range throws and is handled by
			// the catch below.
			ship_type = ARShip.ShipType.values()[rs.getInt("ship_type")];
			exp = rs.getInt("exp");
			ship_max_speed = rs.getInt("ship_max_speed");		
			ship_handling = rs.getInt("ship_handling");
			ship_shield_strength = rs.getInt("ship_shield_strength");
			multiplayer_wins = rs.getInt("multiplayer_wins");
			multiplayer_losses = rs.getInt("multiplayer_losses");
			multiplayer_tries = rs.getInt("multiplayer_tries");
			multiplayer_deaths = rs.getInt("multiplayer_deaths");
			available_points = rs.getInt("available_points");
			gun_type = ARShip.GunType.values()[rs.getInt("gun_type")];
			can_preview_sideshooters = rs.getBoolean("can_preview_sideshooters");
			
			// Reached only when every column above was read without an exception.
			recievedFromServer = true;
		} catch (Exception ex) {
			System.out.println("Error reading result into UserInfo. " + ex.getMessage());
		}
	}
	
	/**
	 * Defaults for a new or placeholder player; isFinishedWithLevel and the multiplayer counters
	 * keep Java's false and zero defaults.
	 */
	public ARUserInfo(int user_id) {
		this.user_id = user_id;
		name = "none";
		level = 1;
		max_level_unlocked = 1;
		money = 0;
		account_id = -1;
		x = 0;
		y = 0;
		lastUpdateTick = 0;
		localTickRecieved = 0;
		speed = 0;
		isDead = false;
		isReady = false;
		ship_type = ARShip.ShipType.Shreaker;
		can_preview_sideshooters = false;
		gun_type = ARShip.GunType.Blaster;
		exp = 0;
		available_points = 0;
		recievedFromServer = false;
		ship_handling = 5;
		ship_max_speed = 3;
		ship_shield_strength = 50;
		bought_items = new Vector<ARGameItem>();
	}
	
	/**
	 * Clears position, speed, ticks and the death and finish flags before a race, but keeps
	 * progress, isReady and bought_items.
	 */
	public void resetForNewGame() {
		x = 0;
		y = 0;
		speed = 0;
		lastUpdateTick = 0;
		localTickRecieved = 0;
		isDead = false;
		isFinishedWithLevel = false;
	}
	
	public static Vector<ARUserInfo> loadPlayers(AsteroidRaceActivity activity) {
		String FILENAME = "ARUserCache";
		
		Vector<ARUserInfo> savedPlayers;
	    // Any failure here, such as a missing file or serialized data that no longer matches the
	    // class, falls through to an empty list, and a stored null is replaced the same way below,
	    // so callers always get a list.
	    try (FileInputStream fis = activity.openFileInput(FILENAME)) {
	    	ObjectInputStream ois = new ObjectInputStream(fis);
	    	savedPlayers = (Vector<ARUserInfo>)ois.readObject();
	    } catch (Exception e) {
	    	savedPlayers = new Vector<ARUserInfo>();
	    }
	    
	    if (savedPlayers == null) {
	    	savedPlayers = new Vector<ARUserInfo>();
	    }
	    
	    return savedPlayers;
	}
	
	@Override
	public String toString() {
		return name + " [" + level + "]";
	}
	
	/**
	 * Adds the exp, reports the same amount to the server, and queues a floating "+N exp" label at
	 * the ship's x and at its y plus travel_distance.
	 */
	public void giveExp(int amount, ARClient server, ARLevelManager mlevel) {
		exp += amount;
		server.clientGiveExp(amount);

		Paint p = new Paint();
		p.setColor(Color.CYAN);
		p.setAntiAlias(true);
		p.setTypeface(mlevel.activity.view.mTypeFace);
		p.setTextSize(35 * ARSettings.phoneScaleFactor);
		p.setStrokeWidth(2);
		mlevel.screenTexts.add(new TextInfo("+" + amount + " exp", mlevel.playerShip.x, mlevel.playerShip.y + mlevel.travel_distance, 0, -0.1f, ARSettings.TargetFPS, p));
		
		// Only one level can be gained per call. Example: at level 2 with 40 exp, gaining 15 gives
		// 55, which reaches 50, so exp becomes 5, level becomes 3 and available_points rises by
		// one.
		if (exp >= getExpToLevel(level)) {
			Paint l = new Paint();
			l.setColor(Color.CYAN);
			l.setAntiAlias(true);
			l.setTypeface(mlevel.activity.view.mTypeFace);
			l.setTextSize(50 * ARSettings.phoneScaleFactor);
			l.setStrokeWidth(4);
			
			exp -= getExpToLevel(level);
			level++;
			available_points++;
			
			mlevel.screenTexts.add(new TextInfo("LEVEL UP!", mlevel.playerShip.x, mlevel.playerShip.y + mlevel.travel_distance + 100 * ARSettings.phoneScaleFactor, 0, -0.1f, ARSettings.TargetFPS * 3, l));
			// Saving runs after the level and points change, so both the cache and the view store
			// the new values.
			savePlayers(server.level.activity, server.account_users);
			server.level.activity.view.SavePlayerInfo(this);
			mlevel.activity.view.pointsAlertShown = false;
			
			if (level == 10)
				mlevel.activity.view.showPleaseReviewScreen = true;
		}
	}
	
	/**
	 * Applies the same level rule without the server report, the text or the saving.
	 */
	public void giveExp(int amount) {
		exp += amount;
		
		if (exp >= getExpToLevel(level)) {
			exp -= getExpToLevel(level);
			level++;
			available_points++;
		}
	}

	/**
	 * Level 1 needs 25 exp and level 4 needs 100.
	 */
	public static int getExpToLevel(int level) {
		return level * 25;
	}

	/**
	 * Replaces the whole file that loadPlayers reads, which requires ARUserInfo and everything it
	 * holds to be serializable. An IOException ends the write, and nothing is returned or thrown.
	 */
	public static void savePlayers(AsteroidRaceActivity activity, Vector<ARUserInfo> players) {
		String FILENAME = "ARUserCache";

		try {
	    	FileOutputStream fos = activity.openFileOutput(FILENAME, Context.MODE_PRIVATE);
	    	ObjectOutputStream os = new ObjectOutputStream(fos);
	    	os.writeObject(players);
	    	fos.close();
	    } catch (IOException e) { }
	}
}
