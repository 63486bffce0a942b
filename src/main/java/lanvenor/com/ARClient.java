/*
 * Runs a background thread that holds a line-based text connection to the game server and
 * reconnects after a pause whenever the connection ends, until FinishThread stops it. The run loop
 * opens the socket and announces the current user. On each pass it checks for a keep-alive
 * timeout, resends the account or login request while still in NewConnection, and reads at most
 * one comma-separated line. It handles that line according to login_state, which moves from
 * NewConnection to AccountAccessed to UserSelected. The public methods, called from the game and
 * UI, send packets through the shared PrintStream, most of them only while Connected, and server
 * replies update the shared player caches and drive screen changes through level.activity.view.
 */
package lanvenor.com;

import android.content.Context;

import lanvenor.common.ARCommon;
import lanvenor.common.ARFlightInfo;
import lanvenor.common.ARGameItem;
import lanvenor.common.ARUserInfo;
import lanvenor.common.PacketCreator;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

public class ARClient extends Thread {
	/**
	 * Both streams are replaced on every reconnect and are shared by the run loop and the sender
	 * methods below.
	 */
	private BufferedReader is;
	private PrintStream os;

    public enum ClientState{
    	Connected,
    	Disconnected
    }
    
    private long login_authenticate_sent;
    private long lastKeepAlive;
    /**
     * Read by the connection loop and set from other threads, so it is volatile; run clears it
     * again at the start of each connection attempt.
     */
    private volatile boolean isDone;
    
	/**
	 * Entry point to the level, player ship and activity/view that server messages update.
	 */
	public ARLevelManager level;
    /**
     * Set from field 1 of a "GW" line; nothing else in this class reads it.
     */
    public int winnerId;
    
	public ClientState state;
	public ARCommon.GameState gameState;
	public ARCommon.LoginState login_state;
	
	/**
	 * Players of the current match keyed by user id, filled lazily by getPlayerInfo and cleared on
	 * game state None or Waiting and on recorded-game and "GSD" lines.
	 */
	public Hashtable<Integer,ARUserInfo> players;
    public ARUserInfo user;
    /**
     * The account's characters as decoded from the last UpdateUserList line; a
     * SelectUserSuccessful id is looked up here.
     */
    public Vector<ARUserInfo> account_users;
    /**
     * Both caches can point at the same ARUserInfo object once an UpdateUserInfo line has linked
     * an id to a name.
     */
    public Hashtable<Integer,ARUserInfo> userCacheById;
    public Hashtable<String,ARUserInfo> userCacheByName;
    public ARLoginInfo account;
    
	public ARClient(ARLevelManager level){
		this.level = level;
		isDone = false;
		gameState = ARCommon.GameState.None;
		login_state = ARCommon.LoginState.UserSelected;
		players = new Hashtable<Integer,ARUserInfo>();
	    user = new ARUserInfo(-1);
	    account_users = new Vector<ARUserInfo>();
	    userCacheById = new Hashtable<Integer,ARUserInfo>();
	    userCacheByName = new Hashtable<String,ARUserInfo>();
	    // loadLoginInfo uses level.activity, so the level must already have its activity when this
	    // runs.
	    account = loadLoginInfo();
	}
	
	public void FinishThread(){
		isDone = true;
		// Clearing isReconnecting as well as isDone makes run leave its outer loop instead of
		// reconnecting; if called before run starts, run never connects.
		isReconnecting = false;
	}
      
     public void leaveGame(){
    	 os.println(PacketCreator.GameStateChange(ARCommon.GameState.None));
     }
     
     public void findGame(){
    	 if (this.state == ClientState.Connected){
    		 os.println(PacketCreator.GameStateChange(ARCommon.GameState.Waiting));
    	 }
     }
     
     public void startGame(){
    	 if (this.state == ClientState.Connected){
    		 os.println(PacketCreator.GameStateChange(ARCommon.GameState.Started));
    	 }
     }
     
     /**
      * Applies a game state pushed by the server and changes screens to match; states without a
      * case are ignored.
      */
     private void changeGameState(ARCommon.GameState newState){
    	 switch(newState){
    	 case None:
    		 this.gameState = newState;
    		 this.players.clear();
    		 break;
    	 case Ready:
    		 this.gameState = newState;
    		 break;
    	 case Waiting:
    		 this.players.clear();
    		 this.gameState = newState;
    		 // Waiting while the match-start screen is on top means the match fell apart, so that
    		 // screen is popped and the user is told.
    		 if (this.level.activity.view.curScreen.peek() == ARCommon.CurrentScreen.MultiplayerGameStart){
    			 this.level.activity.view.curScreen.pop();
    			 this.level.activity.view.AlertBox("Other player left the game.");
    		 }
    		 break;
    	 case Found:
    		 this.gameState = newState;
    		 level.activity.view.curScreen.push(ARCommon.CurrentScreen.MultiplayerGameStart);
    		 break;
    	 case Started:
    		 this.gameState = newState;
    		 // Started always loads level 99 and replaces the top screen with Playing.
    		 level.currentLevel = 99;
    		 ARSettings.StartLevel = 99;
			 level.restartLevel(true);
			 level.activity.view.needsToReset = true;
			 level.activity.view.curScreen.pop();
			 level.activity.view.curScreen.push(ARCommon.CurrentScreen.Playing);
			 break;
    	 case Over:
    		 this.gameState = newState;
    		 // Over marks the local level dead and swaps the top screen for the multiplayer
    		 // game-over screen.
    		 level.state = ARCommon.LevelState.Dead;
			 level.activity.view.curScreen.pop();
			 level.activity.view.curScreen.push(ARCommon.CurrentScreen.MultiplayerGameOver);
			 level.activity.view.finishedGamePlayerRects.clear();
			 break;
    	 }
     }
     
     /**
      * Never returns null: a placeholder with only the id is cached first, and the server's
      * UpdateUserInfo reply later fills that same object in place.
      */
     public ARUserInfo getUserInfo(int user_id, boolean requestUpdate){
    	 if (!userCacheById.containsKey(user_id)){
    		 ARUserInfo pl = new ARUserInfo(user_id);
    		 userCacheById.put(user_id,pl);
    	 }
    	 if (requestUpdate){
    		 if (state == ClientState.Connected){
    			 os.println(PacketCreator.RequestUserInfo(user_id));
    		 }
    		 // The view is told about the request even while disconnected, when no packet goes
    		 // out.
    		 level.activity.view.GetUserInfo(user_id, "");
    	 }
    	 return userCacheById.get(user_id);
     }

     
     public ARUserInfo getUserInfo(String user_name, boolean requestUpdate){
    	 // Names are keyed upper-cased and trimmed, so " bob " and "BOB" share one entry; the
    	 // placeholder keeps id -1 until the server answers.
    	 String upperName = user_name.toUpperCase().trim();
    	 if (!userCacheByName.containsKey(upperName)){
    		 ARUserInfo pl = new ARUserInfo(-1);
    		 pl.name = upperName;
    		 userCacheByName.put(upperName,pl);
    	 }
    	 if (requestUpdate){
    		 if (state == ClientState.Connected){
    			 os.println(PacketCreator.SearchUserName(upperName));
    		 }
    		 level.activity.view.GetUserInfo(-1, upperName);
    	 }
    	 return userCacheByName.get(upperName);
     }
     
     /**
      * Lazily adds an empty entry to players, so match lines for an unknown id create that player.
      */
     public ARUserInfo getPlayerInfo(int user_id){
    	 if (!players.containsKey(user_id)){
    		 ARUserInfo pl = new ARUserInfo(user_id);
    		 players.put(user_id,pl);
    	 }
    	 return players.get(user_id);
     }
     
	/**
	 * Serializes the login info with Java object serialization into the app's private file,
	 * replacing any earlier copy.
	 */
	public void saveLoginInfo(ARLoginInfo loginInfo){
		String FILENAME = "ARLoginInfo";
		try {
			FileOutputStream fos = this.level.activity.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(loginInfo);
			fos.close();
		} catch (IOException e) {
		}
	}
	
	/**
	 * Returns account id -1 with empty data when the file is missing, unreadable or holds another
	 * type; run then asks the server for a new account.
	 */
	public ARLoginInfo loadLoginInfo(){
		ARLoginInfo loginInfo = new ARLoginInfo(-1,"");
		try {
			FileInputStream fis = this.level.activity.openFileInput("ARLoginInfo");
			ObjectInputStream ois = new ObjectInputStream(fis);
			Object o = ois.readObject();
			if (o instanceof ARLoginInfo){
				loginInfo = (ARLoginInfo)o;
			}
			fis.close();
		} catch (Exception e) {
		}
		return loginInfo;
	}
	
	volatile boolean isReconnecting;

     public void run(){
   	     state = ClientState.Disconnected;
   	     // A FinishThread call made before the thread starts leaves isReconnecting false, so the
   	     // loop below is skipped.
   	     isReconnecting = !isDone;
    	 while (isReconnecting){
    		 level.activity.view.UpdateServerIP();
    		 
    	     isDone = false;
    	     gameState = ARCommon.GameState.None;
    	     login_state = ARCommon.LoginState.Initializing;
    	     
	         // try-with-resources closes the socket however the inner loop ends, including through
	         // the exception handler.
	         try (Socket s = new Socket(ARSettings.ServerIp, ARSettings.ServerListenPort)){
	        	 
	        	 //The input stream
	        	 is = new BufferedReader(new InputStreamReader(
	                    s.getInputStream()));
	        	 //The output stream
	             os = new PrintStream(s.getOutputStream());  
	             login_state = ARCommon.LoginState.NewConnection;
	             state = ClientState.Connected;
	             // The SelectUser sent here arrives before login is accepted; the reselect on
	             // AcceptLogin is what leads to UserSelected.
	             selectPlayer(user);
	             lastKeepAlive = System.currentTimeMillis();
	             
	             while (!isDone){
	            	 // lastKeepAlive is reset by any received line, so the connection is dropped
	            	 // only after KillTime ms of complete silence; isDone then ends the inner
	            	 // loop, and the outer loop reconnects.
	            	 if (System.currentTimeMillis() - lastKeepAlive > ARServerSettings.KillTime){
	            		 isDone = true;
	            		 level.activity.view.AlertBox("Lost server connection!");
	            	 }
	            	 
	            	 // login_authenticate_sent starts at 0, so the first pass sends at once, and
	            	 // the request repeats every RetryLoginAuthenticateDelay ms until login is
	            	 // accepted.
	            	 if (login_state == ARCommon.LoginState.NewConnection && System.currentTimeMillis() - login_authenticate_sent > ARServerSettings.RetryLoginAuthenticateDelay){
	            		 
	            		 // The file is reread on each retry so that an account saved from
	            		 // NewAccountInfo turns the next retry into RequestLogin instead of
	            		 // RequestAccount.
	            		 ARLoginInfo ai = loadLoginInfo();
	            		 if (ai.account_id == -1){
	            			 os.println(PacketCreator.RequestAccount());
	            		 }else{
	            			 os.println(PacketCreator.RequestLogin(ai.account_id, ai.data));            			 
	            		 }
	            		 login_authenticate_sent = System.currentTimeMillis();
	            	 }
	            	 
	            	 //Process input
	            	 if (is.ready()){
	            		 // ready() is checked first so the loop never blocks here and keeps
	            		 // running its timeout and retry checks.
	            		 String line = is.readLine();
	            		 String[] fields = line.split(",");
	            		 lastKeepAlive = System.currentTimeMillis();
	            		 // Keep-alive is matched against the whole line, while the other tags
	            		 // below are matched against the first field only.
	            		 if (line.compareTo(PacketCreator.KeepAlive) == 0){
		            		 os.println(PacketCreator.KeepAlive());
		            		 lastKeepAlive = System.currentTimeMillis();
		            	 }
	            		 // User list and user info lines are handled in every login state, before
	            		 // the state-specific switch.
	            		 if (fields[0].compareTo(PacketCreator.UpdateUserList) == 0){
	            			 account_users = PacketCreator.DecodeUserList(line);
	            		 }
	            		 if (fields[0].compareTo(PacketCreator.UpdateUserInfo) == 0){
	            			 ARUserInfo u = PacketCreator.DecodeUpdateUserInfo(line);
	            			 
	            			 ARUserInfo localUser;
	            			 // An entry created by a name lookup is preferred so that its
	            			 // placeholder gets the server data; the name is used exactly as the
	            			 // server sent it, while name lookups store upper-cased keys.
	            			 if (userCacheByName.containsKey(u.name)){
	            				 localUser = getUserInfo(u.name, false);
	            			 }else{
	            				 localUser = getUserInfo(u.user_id, false);
	            			 }
	            			 u.recievedFromServer = true;
	            			 localUser.UpdateUser(u);
	            			 // Both maps are then re-keyed to the one object; for example, a "BOB"
	            			 // placeholder with id -1 becomes reachable under id 7 when the server
	            			 // reports BOB as 7.
	            			 userCacheById.remove(u.user_id);
	            			 userCacheById.put(u.user_id, localUser);
	            			 userCacheByName.remove(u.name);
	            			 userCacheByName.put(u.name,localUser);
	            		 }

	            		 switch(login_state){
	            		 case NewConnection:
	            			 if (fields[0].compareTo(PacketCreator.NewAccountInfo) == 0){
	            				 ARLoginInfo ai = PacketCreator.DecodeNewAccountInfo(line);
	            				 saveLoginInfo(ai);
	            			 }
	            			 
	            			 // Reselecting the ship's user, when it has a real id above -1, sends
	            			 // the SelectUser whose success reply is handled in AccountAccessed.
	            			 if (fields[0].compareTo(PacketCreator.AcceptLogin) == 0){
	            				 login_state = ARCommon.LoginState.AccountAccessed;
	            				 if (level.playerShip.user != null && level.playerShip.user.user_id > -1){
	            					 selectPlayer(level.playerShip.user);
	            				 }	
	            			 }
	            			 break;
	            		 case AccountAccessed:
	            			 if (fields[0].compareTo(PacketCreator.SelectUserSuccessful) == 0){
	            				 login_state = ARCommon.LoginState.UserSelected;
	            				 // If the id is not in account_users, the state still becomes
	            				 // UserSelected but user keeps its previous value.
	            				 int user_id = Integer.parseInt(fields[1]);
	            				 for(int i = 0; i< account_users.size(); i++){
	            					 if (account_users.get(i).user_id == user_id){
	            						 user = account_users.get(i);
	            						 level.playerShip.user = user;
	            						 // Owned items are cleared and then requested again; the
	            						 // OwnedItemList reply is handled under UserSelected.
	            						 user.bought_items.clear();
	            						 RequestOwnedItems();
	            					 }
	            				 }
	            			 }
	            			 
	            			 if (fields[0].compareTo(PacketCreator.CreateUserFailedTooManyUsers) == 0){
	            				 level.activity.view.AlertBox("Too many characters on the account!");
	            			 }
	            			 
	            			 if (fields[0].compareTo(PacketCreator.CreateUserFailedUsernameExists) == 0){
	            				 level.activity.view.AlertBox("Name already used!");
	            			 }
	            			 
	            			 if (fields[0].compareTo(PacketCreator.CreateUserSuccessful) == 0){
	            				 int i;
	            				 ARUserInfo ui = null;
	            				 // Moves the newly created character to the front of the list and
	            				 // shows it as the first character.
	            				 for(i = 0; i< account_users.size(); i++){
	            					 if (account_users.get(i).user_id == Integer.parseInt(fields[1])){
	            						 ui = account_users.get(i);
	            						 account_users.remove(i);
	            					 }
	            				 } 
	            				 if (ui != null){
	            					 account_users.insertElementAt(ui, 0);
	            					 level.activity.view.shownChar = 0;
	            				 }
	            				 level.activity.view.AlertBox("User Created Successfully!");
	            			 }
	            			 
	            			 break;
	            		 case UserSelected:
		            		 if (fields[0].compareTo(PacketCreator.GameStateChange) == 0){
		            			 changeGameState(PacketCreator.DecodeGameStateChange(line));
		            		 }else if (fields[0].compareTo(PacketCreator.OwnedItemList) == 0){
		            			 user.bought_items = PacketCreator.DecodeOwnedItemList(line);
		            		 }else if (fields[0].compareTo(PacketCreator.GameUpdate) == 0){
		            			 PacketCreator.DecodeGameUpdate(line, this, level.tickCount);
		            		 }else if (fields[0].compareTo(PacketCreator.RecordedGameData) == 0){
		            			 // Recorded-game playback uses start level 100, while a
		            			 // multiplayer start uses 99.
		            			 ARSettings.StartLevel = 100;
		            			 level.testFlightRecord = PacketCreator.DecodeRecordedGameData(line);
		            			 level.restartLevel(true);
		            			 level.activity.view.needsToReset = true;
		            			 level.activity.view.curScreen.pop();
		            			 level.activity.view.curScreen.push(ARCommon.CurrentScreen.Playing);
		            			 level.activity.view.recordedGameState = RequestRecordedGameState.None;
		            			 // Players is rebuilt with just the local user and the recorded
		            			 // flight's user, whose details are also requested from the
		            			 // server.
		            			 players.clear();
		            			 players.put(user.user_id, user);
		            			 players.put(level.testFlightRecord.user_id, getUserInfo(level.testFlightRecord.user_id, true));
		            		 }else if (fields[0].compareTo(PacketCreator.GameUpdatePlayerDied) == 0){
			            		 // Fields are the player id, then the tick, then the y position.
			            		 int pid = Integer.parseInt(fields[1]);
			            		 ARUserInfo pl = getPlayerInfo(pid);
			            		 pl.y = Integer.parseInt(fields[3]);
			            		 pl.lastUpdateTick = Integer.parseInt(fields[2]);
			            		 pl.isDead = true;
		            		 }else if (fields[0].compareTo("GID") == 0){

		            		 }else if (fields[0].compareTo("GW") == 0){
		            			 winnerId = Integer.parseInt(fields[1]);
		            		 }else if (fields[0].compareTo("GPR") == 0){
		            			 ARUserInfo pl = getPlayerInfo(Integer.parseInt(fields[1]));
		            			 pl.isReady = true;
		            		 }else if (fields[0].compareTo("GSD") == 0){
		            			 // Fields after the tag are id and name pairs, so "GSD,3,A,5,B"
		            			 // leaves players 3 and 5 named A and B.
		            			 int pos = 1;
		            			 players.clear();
		            			 while (pos<fields.length){
		            				 ARUserInfo pl = getPlayerInfo(Integer.parseInt(fields[pos]));
		            				 pl.name = fields[pos+1];
		            				 pos+=2;
		            			 }
		            		 }else if (fields[0].compareTo("GR") == 0){
		            			 ARUserInfo pi;
		            			 // Field 1 is a count followed by groups of id, dead flag, tick
		            			 // and y; "GR,1,3,1,118,60" marks player 3 dead at tick 118 with y
		            			 // 60.
		            			 int cnt = Integer.parseInt(fields[1]);
		            			 int pos = 2;
		            			 for(int i=0; i<cnt; i++){
		            				 pi = getPlayerInfo(Integer.parseInt(fields[pos++]));
		            				 if (Integer.parseInt(fields[pos++]) == 0){
		            					 pi.isDead = false;
		            				 }else{
		            					 pi.isDead = true;
		            				 }
		            				 pi.lastUpdateTick = Integer.parseInt(fields[pos++]);
		            				 pi.y = Integer.parseInt(fields[pos++]);
		            			 }
		            		 }
	            			 break;
	            		 }
	            	 }
	             }
	         }catch(Exception ex){
	        	 // Any failure, including a closed or refused socket or a parse error in a line,
	        	 // ends this connection attempt.
	        	 System.out.println(ex.getMessage());
	         }
	         state = ClientState.Disconnected;
	         // Waits three seconds between connection attempts unless the thread is being
	         // finished.
	         if (isReconnecting){
	        	 try{
	        		 sleep(3000);
	        	 }catch(Exception e){}
	         }
    	 }
     }
     
     /**
      * Sends "GP,tick,y,speed" with y cut to an int, so y 123.7 goes out as 123, only while the
      * level is Flying.
      */
     public void updateServer(long tickCount, float y, int speed){
    	 if (this.level.state == ARCommon.LevelState.Flying){
    	os.println("GP," + Long.toString(tickCount) + "," + Integer.toString((int)y) + "," + Integer.toString(speed));
    	 }
     }
     
     /**
      * Death and finish reports are sent only during a started match on a live connection.
      */
     public void alertDied(long tickCount, int y){
    	 if (this.state == ClientState.Connected && this.gameState == ARCommon.GameState.Started){
    		 os.println(PacketCreator.GameUpdatePlayerDied(user.user_id, tickCount, y));
    	 }
     }
     
     public void alertFinished(long tickCount, int y){
    	 if (this.state == ClientState.Connected && this.gameState == ARCommon.GameState.Started){
    		 os.println(PacketCreator.UserCompletedMPLevel(tickCount, y));
    	 }
     }
     
     /**
      * The local user and ship change even when offline; only the packet depends on the
      * connection.
      */
     public void selectPlayer(ARUserInfo player){
    	 this.user = player;
    	 this.level.playerShip.user = user ;
    	 if (this.state == ClientState.Connected){
    		 os.println(PacketCreator.SelectUser(player.user_id));
    	 }
     }
     
     public void acceptGame(){
    	 if (this.state == ClientState.Connected){
    		 os.println(PacketCreator.GameStateChange(ARCommon.GameState.Ready));
    	 }
     }
     
     public void createNewUser(String userName){
    	 if (this.state == ClientState.Connected){
    		 os.println(PacketCreator.CreateUser(userName));
    	 }
     }
     
     /**
      * The purchase is recorded and saved locally whether or not the server was told.
      */
     public void BuyItem(ARCommon.ItemType itemType,int item_id){
    	 if (this.state == ClientState.Connected){
    		 os.println(PacketCreator.BuyItem(itemType, item_id));
    	 }
    	 user.bought_items.add(new ARGameItem(itemType,item_id));
    	 ARUserInfo.savePlayers(level.activity,this.account_users);
    	 level.activity.view.SavePlayerInfo(user);
     }
     
     public void RequestOwnedItems(){
    	 if (this.state == ClientState.Connected){
    		 os.println(PacketCreator.RequestOwnedItems);
    	 }
    	 
     }

     public void clientUpdateUser(){
    	 if (this.state == ClientState.Connected){
    		 os.println(PacketCreator.ClientUpdateUser(this.user));
    	 }
     }
     
     public void clientUserWon(boolean winner){
    	 if (this.state == ClientState.Connected){
    		 os.println(PacketCreator.UserWon(winner));
    	 }
     }
     
     public void completeLevel(int currentLevel){
    	 // Unlocks the next level only if it raises the current maximum and is within MaxLevel;
    	 // finishing level 4 with 4 unlocked gives 5 when MaxLevel is at least 5.
    	 if (currentLevel+1 > user.max_level_unlocked && currentLevel+1 <= ARSettings.MaxLevel){
    		 user.max_level_unlocked = currentLevel + 1;
    	 }
    	 if (this.state == ClientState.Connected){
    		 // Online, the completion is followed by a full user update carrying the new unlock.
    		 os.println(PacketCreator.UserCompletedLevel(user.user_id,currentLevel));
    		 clientUpdateUser();
    	 }
     }
     
     public void clientGiveExp(int amount){
    	 if (this.state == ClientState.Connected){
    		 os.println(PacketCreator.EarnExp(amount));
    	 }
     }
     
     public void requestRecordedGame(){
    	 if (this.state == ClientState.Connected){
    		 os.println(PacketCreator.RequestRecordedGame);
    	 }
     }
     
     public void submitRecordedFlight(ARFlightInfo flightRecord){
    	 if (this.state == ClientState.Connected){
    		 os.println(PacketCreator.RecordedGameData(flightRecord));
    	 }
     }
     
}
