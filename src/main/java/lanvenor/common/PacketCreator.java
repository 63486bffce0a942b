/*
 * Builds and parses the comma-separated text packets exchanged between client and server. Each
 * packet starts with a short tag from the constants below, followed by fields joined with commas;
 * enums travel as ordinals and booleans as true or false. Decoders split on commas and read fields
 * by position, so each builder's field order must match its decoder. requireFields and
 * checkedOrdinal make a short packet or an out-of-range ordinal throw IllegalArgumentException,
 * and a non-numeric field throws NumberFormatException, which is a subclass of it.
 */
package lanvenor.common;

import lanvenor.com.ARClient;
import lanvenor.com.ARLoginInfo;

import java.util.Vector;

public class PacketCreator
{
	// Common packets
	public static String UserList = "U";
	public static String RequestLogin = "0";
	public static String KeepAlive = "H";
	public static String NewAccountInfo = "2";
	public static String RequestAccount = "RA";
	public static String GameStateChange = "S";
	public static String AcceptLogin = "A";
	public static String RejectLogin = "R";
	public static String SelectUser = "1";
	public static String SelectUserSuccessful = "3";
	public static String UpdateUserList = "4";
	public static String CreateUser = "5";
	public static String CreateUserFailedTooManyUsers = "6";
	public static String CreateUserFailedUsernameExists = "7";
	public static String CreateUserSuccessful = "8";
	public static String UserCompletedLevel = "9";
	public static String GameUpdate = "GU";
	public static String GameUpdatePlayerDied = "GD";
	public static String UserCompletedMPLevel = "GF";
	public static String ClientUpdateUser = "Z";
	public static String RequestUserInfo = "11";
	public static String UpdateUserInfo = "12";
	public static String EarnExp = "13";
	public static String SearchUserName = "14";
	public static String BuyItem = "15";
	public static String RequestOwnedItems = "16";
	public static String OwnedItemList = "17";
	public static String RequestRecordedGame = "18";
	public static String RecordedGameData = "19";
	public static String UserWon = "20";
	
	public static String KeepAlive()
	{
		return KeepAlive;
	}
	
	/**
	 * Login and new-account packets share the layout tag, account id, data, and DecodeRequestLogin
	 * and DecodeNewAccountInfo read fields 1 and 2.
	 */
	public static String RequestLogin(int in_id, String in_secret) {
		return RequestLogin + "," + in_id + "," + in_secret;
	}

	public static String RejectLogin()
	{
		return RejectLogin;
	}
	
	public static String AcceptLogin(int account_id)
	{
		return AcceptLogin + "," + account_id;
	}
	
	public static String RequestAccount()
	{
		return RequestAccount;
	}
	
	public static String NewAccountInfo(int in_id, String in_secret)
	{
		return NewAccountInfo + "," + in_id + "," + in_secret;
	}
	
	public static String SelectUser(int user_id)
	{
		return SelectUser + "," + user_id;
	}
	
	public static String SelectUserSuccessful(int user_id)
	{
		return SelectUserSuccessful + "," + user_id;
	}
	
	public static String CreateUser(String s)
	{
		return CreateUser + "," + s;
	}
	
	public static String CreateUserSuccessful(int user_id)
	{
		return CreateUserSuccessful + "," + user_id;
	}
	
	public static String CreateUserFailedTooManyUsers()
	{
		return CreateUserFailedTooManyUsers;
	}
	
	public static String CreateUserFailedUsernameExists()
	{
		return CreateUserFailedUsernameExists;
	}
	
	/**
	 * DecodeGameStateChange maps this ordinal back to the enum and rejects values outside its
	 * range.
	 */
	public static String GameStateChange(ARCommon.GameState newState)
	{
		return GameStateChange + "," + newState.ordinal();
	}
	
	public static String UserCompletedMPLevel(long tick, int y) {
		return UserCompletedMPLevel + "," + tick + "," + y;
	}
	
	public static String UserCompletedLevel(int user_id, int level) {
		return UserCompletedLevel + "," + user_id + "," + level;
	}
	
	public static String RequestUserInfo(int user_id) {
		return RequestUserInfo + "," + user_id;
	}
	
	public static String EarnExp(int amount) {
		return EarnExp + "," + amount;
	}
	
	/**
	 * The name is upper-cased before it is sent.
	 */
	public static String SearchUserName(String username) {
		return SearchUserName + "," + username.toUpperCase();
	}
	
	public static String BuyItem(ARCommon.ItemType t, int item_id) {
		return BuyItem + "," + t.ordinal() + "," + item_id;
	}
	
	public static String RequestOwnedItems() {
		return RequestOwnedItems;
	}
	
	public static String RequestRecordedGame() {
		return RequestRecordedGame;
	}
	
	public static String UserWon(boolean won) {
		return UserWon + "," + won;
	}
	
	/**
	 * Layout: tag, ship type ordinal, level, user id, then one xspeed, yspeed, speed triple per
	 * sample. The loop counts xspeed, so yspeed and speed must hold at least as many entries, and
	 * the builder's capacity is only a starting size.
	 */
	public static String RecordedGameData(ARFlightInfo f) {
		StringBuilder sb = new StringBuilder(f.speed.size() * 5);
		sb.append(RecordedGameData);
		sb.append("," + Integer.toString(f.ship_type.ordinal()));
		sb.append("," + Integer.toString(f.level));
		sb.append("," + Integer.toString(f.user_id));
		for(int i = 0; i < f.xspeed.size(); i++)
		{
			sb.append("," + Float.toString(f.xspeed.get(i)));
			sb.append("," + Float.toString(f.yspeed.get(i)));
			sb.append("," + Float.toString(f.speed.get(i)));
		}
		return sb.toString();
	}

	public static ARFlightInfo DecodeRecordedGameData(String s) {
		ARFlightInfo f = new ARFlightInfo(-1);
		String[] words = s.split(",");
		requireFields(words, 4);
		f.ship_type = ARShip.ShipType.values()[checkedOrdinal(words[1], ARShip.ShipType.values().length)];
		f.level = Integer.parseInt(words[2]);
		f.user_id = Integer.parseInt(words[3]);
		
		// Reads whole triples from index 4 and ignores a trailing group of one or two values.
		// Example: 10 fields give triples at indexes 4 and 7.
		for(int i = 4; i + 2 < words.length; i += 3)
		{
			f.xspeed.add(Float.parseFloat(words[i]));
			f.yspeed.add(Float.parseFloat(words[i + 1]));
			f.speed.add(Float.parseFloat(words[i + 2]));
		}
		
		return f;
	}
	
	/**
	 * Writes 20 fields per user in the exact order DecodeUserList reads them. bought_items, speed
	 * and the flags other than can_preview_sideshooters are not sent.
	 */
	public static String UpdateUserList(Vector<ARUserInfo> au)
	{
		String s = UpdateUserList;
		for (int i = 0; i < au.size(); i++)
		{
			s += "," + au.get(i).user_id;
			s += "," + au.get(i).name;
			s += "," + au.get(i).account_id;
			s += "," + au.get(i).level;
			s += "," + au.get(i).money;
			s += "," + au.get(i).max_level_unlocked;
			s += "," + au.get(i).ship_type.ordinal();
			s += "," + au.get(i).exp;
			s += "," + au.get(i).ship_max_speed;
			s += "," + au.get(i).ship_handling;
			s += "," + au.get(i).ship_shield_strength;
			s += "," + au.get(i).multiplayer_wins;
			s += "," + au.get(i).multiplayer_losses;
			s += "," + au.get(i).multiplayer_tries;
			s += "," + au.get(i).multiplayer_deaths;
			s += "," + au.get(i).available_points;
			s += "," + au.get(i).x;
			s += "," + au.get(i).y;
			s += "," + au.get(i).can_preview_sideshooters;
			s += "," + au.get(i).gun_type.ordinal();
		}
		return s;
	}
	
	public static String OwnedItemList(Vector<ARGameItem> g) {
		String s = OwnedItemList;
		for (int i = 0; i < g.size(); i++) {
			s += "," + g.get(i).type.ordinal();
			s += "," + g.get(i).item_id;
		}
		
		return s;
	}
	
	public static Vector<ARGameItem> DecodeOwnedItemList(String s) {
		Vector<ARGameItem> g = new Vector<ARGameItem>();
		String[] words = s.split(",");
		
		// Reads type and id pairs from index 1 in the order OwnedItemList writes them, and ignores
		// an unpaired last field.
		for (int i = 1; i + 1 < words.length; i += 2) {
			g.add(new ARGameItem(Integer.parseInt(words[i]), Integer.parseInt(words[i + 1])));
		}
		
		return g;
	}
	
	/**
	 * Each user that is not dead adds four fields: user id, x, y and speed. Dead users are left
	 * out entirely.
	 */
	public static String GameUpdate(Vector<ARUserInfo> users)
	{
		String sendData = GameUpdate;
		
		for (int i = 0; i < users.size(); i++)
		{
			ARUserInfo u = users.get(i);
			if (!u.isDead) {
				sendData += "," + u.user_id;
				sendData += "," + u.x;
				sendData += "," + u.y;
				sendData += "," + u.speed;
			}
		}
		
		return sendData;
	}
	
	/**
	 * Writes each four-field group into the player that c.getPlayerInfo returns and stamps it with
	 * tickCount. The return value is only the GameUpdate tag, not decoded data.
	 */
	public static String DecodeGameUpdate(String line, ARClient c, long tickCount)
	{
		String sendData = GameUpdate;
		String[] words = line.split(",");
		
		// The i++ calls in the body step through id, x and y, and the header's i++ moves past
		// speed to the next group. Example: "GU,7,10,20,3" has 5 fields, so i=1 passes 1+3<5,
		// reads id 7, x 10, y 20 and speed 3, then i becomes 5 and the loop ends.
		for(int i = 1; i + 3 < words.length; i++) {
			ARUserInfo u = c.getPlayerInfo(Integer.parseInt(words[i++]));
			u.x = Integer.parseInt(words[i++]);
			u.y = Integer.parseInt(words[i++]);
			u.speed = Integer.parseInt(words[i]);
			u.localTickRecieved = tickCount;
		}
		
		return sendData;
	}
	
	public static String GameUpdatePlayerDied(int user_id, long tick, int y) {
		return GameUpdatePlayerDied + "," + user_id + "," + tick + "," + y;
	}
	
	public static ARCommon.GameState DecodeGameStateChange(String line)
	{
		String[] words = line.split(",");
		requireFields(words, 2);
		return ARCommon.GameState.values()[checkedOrdinal(words[1], ARCommon.GameState.values().length)];
	}

	/**
	 * Checks the field count before any index is read.
	 */
	private static void requireFields(String[] words, int count) {
		if (words.length < count)
			throw new IllegalArgumentException("Packet has " + words.length + " fields, expected " + count);
	}

	/**
	 * Rejects ordinals outside 0 to count-1, so the values() lookups that use this cannot go out
	 * of bounds.
	 */
	private static int checkedOrdinal(String word, int count) {
		int ordinal = Integer.parseInt(word);
		if (ordinal < 0 || ordinal >= count)
			throw new IllegalArgumentException("Ordinal out of range: " + ordinal);
		return ordinal;
	}

	public static ARLoginInfo DecodeNewAccountInfo(String s)
	{
		String[] words = s.split(",");
		requireFields(words, 3);
		ARLoginInfo a = new ARLoginInfo(-1, "");
		a.account_id = Integer.parseInt(words[1]);
		a.data = words[2];
		return a;
	}


	public static ARLoginInfo DecodeRequestLogin(String s)
	{
		String[] words = s.split(",");
		requireFields(words, 3);
		ARLoginInfo a = new ARLoginInfo(-1, "");
		a.account_id =  Integer.parseInt(words[1]);
		a.data = words[2];
		return a;
	}
	
	public static Vector<ARUserInfo> DecodeUserList(String s)
	{
		Vector<ARUserInfo> au = new Vector<ARUserInfo>();
		String[] words = s.split(",");
		
		// The 19 i++ calls in the body plus the header's i++ advance exactly 20 fields per user.
		// Example: one user gives 21 fields, i=1 passes 1+19<21, and after the group i is 21,
		// which ends the loop; a trailing partial group is skipped.
		for (int i = 1; i + 19 < words.length; i++)
		{
			ARUserInfo u = new ARUserInfo(Integer.parseInt(words[i++]));
			u.name = words[i++];
			u.account_id =  Integer.parseInt(words[i++]);
			u.level =  Integer.parseInt(words[i++]);
			u.money =  Integer.parseInt(words[i++]);
			u.max_level_unlocked =  Integer.parseInt(words[i++]);
			
			ARShip.ShipType[] types = ARShip.ShipType.values();
			u.ship_type =  types[checkedOrdinal(words[i++], types.length)];
			u.exp =  Integer.parseInt(words[i++]);
			u.ship_max_speed =  Integer.parseInt(words[i++]);
			u.ship_handling = Integer.parseInt(words[i++]);
			u.ship_shield_strength = Integer.parseInt(words[i++]);
			u.multiplayer_wins = Integer.parseInt(words[i++]);
			u.multiplayer_losses = Integer.parseInt(words[i++]);
			u.multiplayer_tries = Integer.parseInt(words[i++]);
			u.multiplayer_deaths = Integer.parseInt(words[i++]);
			u.available_points = Integer.parseInt(words[i++]);
			u.x = Integer.parseInt(words[i++]);
			u.y = Integer.parseInt(words[i++]);
			u.can_preview_sideshooters = Boolean.parseBoolean(words[i++]);
			
			ARShip.GunType[] gt = ARShip.GunType.values();
			u.gun_type =  gt[checkedOrdinal(words[i], gt.length)];
			
			au.add(u);
		}
		
		return au;
	}
	
	/**
	 * Nests a one-user UpdateUserList packet behind this tag, giving "Z,4,…", so the decoder only
	 * has to strip the outer tag.
	 */
	public static String ClientUpdateUser(ARUserInfo u)
	{
		Vector<ARUserInfo> a = new Vector<ARUserInfo>();
		a.add(u);
		return ClientUpdateUser + "," + UpdateUserList(a);
	}
	
	public static ARUserInfo DecodeClientUpdateUser(String line)
	{
		// Cuts everything up to the first comma, which leaves the inner UpdateUserList packet.
		// firstElement throws NoSuchElementException if no complete user was found.
		Vector<ARUserInfo> nuser = DecodeUserList(line.substring(line.indexOf(",") + 1));
	
		return nuser.firstElement();
	}
	
	public static ARUserInfo DecodeUpdateUserInfo(String line)
	{
		Vector<ARUserInfo> nuser = DecodeUserList(line.substring(line.indexOf(",") + 1));
	
		return nuser.firstElement();
	}
	
	/**
	 * Uses the same nesting as ClientUpdateUser but with the UpdateUserInfo tag, and
	 * DecodeUpdateUserInfo reads it back.
	 */
	public static String UpdateUserInfo(ARUserInfo u)
	{
		Vector<ARUserInfo> a = new Vector<ARUserInfo>();
		a.add(u);
		return UpdateUserInfo + "," + UpdateUserList(a);
	}
}
