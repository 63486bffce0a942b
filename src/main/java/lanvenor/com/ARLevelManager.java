package lanvenor.com;

import android.graphics.PointF;
import android.graphics.RectF;

import lanvenor.common.ARAsteroid;
import lanvenor.common.ARBullet;
import lanvenor.common.ARCommon;
import lanvenor.common.ARDustCloud;
import lanvenor.common.ARFlightInfo;
import lanvenor.common.ARShieldObject;
import lanvenor.common.ARShip;
import lanvenor.common.ARUserInfo;
import lanvenor.common.SpaceObject;

import java.util.LinkedList;
import java.util.Random;
import java.util.Vector;

public class ARLevelManager
{
	public AsteroidRaceActivity activity;
	public long tickCount;
	public ARCommon.LevelState state;
	public ARShip playerShip;
	public ARShip testShip;	
	
	public Vector<SpaceObject> sideShooters;
	private Vector<Integer> sideShooterTimes;
	public Vector<ExplosionInfo> explosions;
	private int explodeDelayCnt;
	private float lastSafePointY;
	
	/** Environment objects */
	public Vector<SpaceObject> envObjects;

	public LinkedList<PointF> safePath;
	private int safePathDirection;
	private Random r;
	public Vector<TextInfo> screenTexts;
	public int currentScore;
	public float travel_distance;
	public float difficulty;
	
	private float p_current_level_speed;
	public int currentLevel;
	public boolean showDebug;
	public boolean autoFly;
	private int spaceDustMultiplier;
	public int addcnt;
	public ARFlightInfo flightRecord;	
	public ARFlightInfo testFlightRecord;	
	private boolean mp_level_finished;
	public ARLevelParameters p_current_level_parameters;
	
    public float getCurrentLevelSpeed()
    {
    	return p_current_level_speed;
    }
	
	/** Initializes level statistics and objects. Activity is the
	 * Android Activity that spawned this. */
	public ARLevelManager(AsteroidRaceActivity activity, float speed)
	{
		this.activity = activity;
		this.difficulty = speed;
		this.tickCount = 0;
		this.explodeDelayCnt = 0;
		this.currentLevel = ARSettings.StartLevel;
		this.showDebug = false;
		this.autoFly = false;
		this.addcnt = 0;
		
		playerShip = new ARShip(150, 500, 0, 0, this.activity);

		this.envObjects = new Vector<SpaceObject>();
		this.screenTexts = new Vector<TextInfo>();
		this.envObjects.add(this.playerShip);

		this.sideShooters = new Vector<SpaceObject>();
		this.sideShooterTimes = new Vector<Integer>();
		this.safePath = new LinkedList<PointF>();
		this.safePathDirection = 0;

		// Fixed seed; restartLevel reseeds per level anyway.
		this.r = new Random(1);
		this.safePath.add(new PointF(100, 0));

		this.travel_distance = 0;
		this.lastSafePointY = 0;

		this.explosions = new Vector<ExplosionInfo>();

		this.state = ARCommon.LevelState.NoGame;
		currentScore = 0;
		p_current_level_speed = 0;
		this.spaceDustMultiplier = 0;
		this.flightRecord = new ARFlightInfo(-1);
		this.testFlightRecord = new ARFlightInfo(-1);
		
		mp_level_finished = false;
	}

	/** Resets level parameters in order to start the level from the
	 * beginning */
	public void restartLevel(boolean fullReset)
	{
		this.difficulty = ARSettings.StartSpeed;
		this.safePath.clear();
		this.safePath.add(new PointF(activity.view.getWidth() / 2, 0));
		this.travel_distance = 0;
		this.state = ARCommon.LevelState.Flying;
		this.lastSafePointY = 0;
		this.tickCount = 0;
		this.explosions.clear();
		this.screenTexts.clear();
		this.playerShip.x = activity.view.getWidth() / 2;
		this.playerShip.y = 200.0f;
		this.flightRecord = new ARFlightInfo(this.activity.view.client.user.user_id);		

		// Without fullReset, score, level and the existing ship (with its shield) carry over into
		// the next level.
		if(fullReset)
		{
			currentScore = 0;
			currentLevel = ARSettings.StartLevel;
			this.spaceDustMultiplier = 0;
			this.playerShip = new ARShip(activity.view.getWidth() / 2, 200,
				0, 0, activity, activity.view.client.user);
		}
		
		this.playerShip.user.x = this.activity.view.getWidth() / 2;
		this.playerShip.user.y = 200;
		
		this.flightRecord.ship_type = this.playerShip.user.ship_type;
		this.flightRecord.level = this.playerShip.user.level;

		envObjects.clear();
		this.envObjects.add(this.playerShip);
		
		if(this.currentLevel == 100)
		{
			this.testShip = new ARShip(activity.view.getWidth() / 2, 200, 0, 0, this.activity,
				activity.view.client.getUserInfo(this.testFlightRecord.user_id, false));
			envObjects.add(testShip);
		}

		sideShooters.clear();
		sideShooterTimes.clear();
		
		// Built after any ship replacement so the parameters see the ship actually in play.
		p_current_level_parameters = new ARLevelParameters(currentLevel, this.playerShip);
		
		mp_level_finished = false;
		this.playerShip.user.speed = p_current_level_parameters.level_speed;
		
		this.playerShip.setShooting(true, (int)(ARSettings.TargetFPS * 0.5));
		
		// Reseeding with the level number makes each level's random layout repeat on every
		// attempt.
		r.setSeed(currentLevel);
		this.playerShip.user.isDead = false;
	}
	
	public float getLevelProgress()
	{
		float retval;
		if(tickCount < ARSettings.BeforeLevelDelay * ARSettings.TargetFPS)
			retval = 0;
		else if(tickCount > (ARSettings.BeforeLevelDelay + p_current_level_parameters.level_length) * ARSettings.TargetFPS)
			retval = 1;
		else
		{
		// Linear between the delay and the end, e.g. delay 3 s, length 60 s at 30 FPS: tick 990
		// gives (990 - 90) / 1800 = 0.5.
		retval = (tickCount - ARSettings.BeforeLevelDelay * ARSettings.TargetFPS)
			/ ((float)p_current_level_parameters.level_length * ARSettings.TargetFPS);		
		}
		return retval;	
	}
	
	/** Scrolls game screen. */
	private void ScrollScreen(float level_speed)
	{
		// The player moves up with the view, so its screen position only changes through steering.
		travel_distance += level_speed;

		// Update positions.
		playerShip.y -= level_speed;
	}
	
	public void BasicLevel(int level, ARLevelParameters levelParams)
	{
		// Speed is only raised to the level minimum, never lowered, so collected boosts persist.
		if(playerShip.user.speed < levelParams.level_speed)
		{
			playerShip.user.speed = levelParams.level_speed;
		}
		p_current_level_speed = playerShip.user.speed;
		
		for(int i=0;i<levelParams.startText.length;i++)
		{
			// tick() increments tickCount before dispatching, so the first level tick is 1; texts
			// appear every 2 seconds from tick 1.
			if(tickCount == i * 2 * ARSettings.TargetFPS + 1)
			{
				if(i == 0)
				{
					this.screenTexts.add(new TextInfo(levelParams.startText[i], activity.view.getWidth() / 2, activity.view.getWidth() / 2, 0, -0.4f, ARSettings.TargetFPS * 4, activity.view.headerPaint));
				}
				else
				{
					this.screenTexts.add(new TextInfo(levelParams.startText[i], activity.view.getWidth() / 2, activity.view.getWidth() / 2, 0, -0.4f, ARSettings.TargetFPS * 4, activity.view.normalText));					
				}
			}
			
		}
		
		for(int i=0;i<levelParams.endText.length;i++)
		{
			if(tickCount == (i * 2 + ARSettings.BeforeLevelDelay + levelParams.level_length) * ARSettings.TargetFPS + 1)
			{
				if(i == 0)
				{
					// Level completion is reported exactly once, as the first end text appears.
					this.activity.view.client.completeLevel(level);
					this.screenTexts.add(new TextInfo(levelParams.endText[i], activity.view.getWidth() / 2, activity.view.getWidth() / 2, 0, -0.4f, ARSettings.TargetFPS * 4, activity.view.headerPaint));
				}
				else
				{
					this.screenTexts.add(new TextInfo(levelParams.endText[i], activity.view.getWidth() / 2, activity.view.getWidth() / 2, 0, -0.4f, ARSettings.TargetFPS * 4, activity.view.normalText));					
				}
			}			
		}
		
		// Next level starts after the level, one 2-second slot per end text, and AfterLevelDelay
		// have all passed.
		if(tickCount == (ARSettings.AfterLevelDelay + levelParams.endText.length*2 + ARSettings.BeforeLevelDelay + levelParams.level_length) * ARSettings.TargetFPS + 1)
		{
			this.currentLevel++;
			this.restartLevel(false);
		}
		
		if(tickCount >= ARSettings.BeforeLevelDelay * ARSettings.TargetFPS
			&& tickCount <= (ARSettings.BeforeLevelDelay + levelParams.level_length) * ARSettings.TargetFPS)
		{
			// Add to the level's score for this level
			this.currentScore+=levelParams.level_speed;
			
			// Execute random actions at set time intervals.
			if(tickCount % (ARSettings.TargetFPS * 20) == 0)
			{
				activity.view.client.user.giveExp(5, activity.view.client, this);				
			}
			
			// Regular space dust way of scoring.
	        if (tickCount % levelParams.dustSpeed == 0)
	        {
	        	newDustCloud();
	        }
	        
	        if(tickCount % levelParams.sideShooterDelay == 0)
	        {
	        	newSideShooterAsteroid(levelParams.sideShooterSpeed,
	        		levelParams.level_speed);
	        }
	        
	        if(tickCount % levelParams.shieldDelay == 0)
	        {
	        	// Don't bother releasing the shields if the ship
	        	// is already very filled.
	        	if(playerShip.shield < levelParams.maxShieldToAppear)
	        	{
	        		newBonusObject(levelParams.safePathWidth, levelParams.level_speed);
	        	}
	        }
	        
	    	// Generate the next safe point every now and tehn.
			if(-travel_distance < lastSafePointY - levelParams.level_safe_point_distance)
			{
				nextSafePoint(levelParams.safePathSpeed, levelParams.safePathJitter, 0.1f, levelParams.safePathWidth);

				// Update lastSafePoint
				lastSafePointY = -travel_distance;

				newStableAsteroid(0, 
					levelParams.MinAsteroidWidth, 
					levelParams.MaxAsteroidWidth, 
					levelParams.safePathWidth);
				if (activity.view.getWidth() > 450)
				{
					
					newStableAsteroid(0, 
						levelParams.MinAsteroidWidth, 
						levelParams.MaxAsteroidWidth, 
						levelParams.safePathWidth);
				}
			}				
			
			this.ScrollScreen(playerShip.user.speed);
			handlePhysics();
		}		
	}
	
	public void levelForever()
	{
        // Screen texts
        if(tickCount == 50)
        {
			this.screenTexts.add(new TextInfo("Survival Level", activity.view.getWidth() / 2, activity.view.getWidth() / 2, 0, -0.2f, 450, activity.view.headerPaint));
        }
        
        if(tickCount == 200)
        {
			this.screenTexts.add(new TextInfo("How long can you live???", activity.view.getWidth() / 2, activity.view.getWidth() / 2, 0, -0.2f, 450, activity.view.normalText));
        }                

    	int level_speed = (int)difficulty;
    	if(level_speed > ARSettings.MaxSpeed)
    		level_speed = ARSettings.MaxSpeed;
    	p_current_level_parameters.level_speed = level_speed;
    	
		this.currentScore+=level_speed;
    	float level_path_width = playerShip.getRadius() * 3;
    	
		final int LEVEL_SAFE_POINT_Y_DISTANCE = 50;
		float SAFE_PATH_JITTER = 20.0f;
		int minwidth = 50, maxwidth = 100;
		float safe_path_speed = 5;
		
		if(playerShip.user.speed < level_speed)
			playerShip.user.speed = level_speed;

		this.ScrollScreen(playerShip.user.speed);
		handlePhysics();


		// Generate the next safe point every now and tehn.
		if(-travel_distance < lastSafePointY - LEVEL_SAFE_POINT_Y_DISTANCE)
		{
			nextSafePoint(safe_path_speed, SAFE_PATH_JITTER, 0.1f, level_path_width);

			// Update lastSafePoint
			lastSafePointY = -travel_distance;

			newStableAsteroid(0.5f, minwidth, maxwidth, level_path_width);
			if (activity.view.getWidth() > 450)
			{
				newStableAsteroid(0.5f, minwidth, maxwidth, level_path_width);
			}
		}

		// Give experience every 20 seconds
		if(tickCount % (ARSettings.TargetFPS * 20) == 0)
		{
			activity.view.client.user.giveExp(5, activity.view.client, this);				
		}		
		// Increment speed every 30 seconds
		if(tickCount % (ARSettings.TargetFPS * 30) == 0)
		{
			// Don't increase infinitely.
			this.difficulty += 1;
			if(this.difficulty > ARSettings.MaxSpeed)
				this.difficulty = ARSettings.MaxSpeed;

			if(r.nextFloat() > 0.25)
			{
				// Only new shields about 3/4 of the time.
				newBonusObject(level_path_width, level_speed);
			}
		}

		if(r.nextFloat() > 0.99)
		{
			newDustCloud();
		}
		if(r.nextFloat() > 0.99)
		{
			newSideShooterAsteroid(3, level_speed);
		}				
	}
	
	public void MultiplayerLevel()
	{
		ARLevelParameters levelParams = p_current_level_parameters;
		levelParams.level_length = 90;
		int level_distance = 10000;
		
		// Data exchange works at one packet per second.
		if(tickCount % ARSettings.TargetFPS == 0 && !mp_level_finished)
		{
			activity.view.client.updateServer(tickCount, playerShip.user.y, levelParams.level_speed);
		}
		p_current_level_speed = levelParams.level_speed;
        if(tickCount == ARSettings.TargetFPS * 1)
        {
			this.screenTexts.add(new TextInfo("3", activity.view.getWidth() / 2, activity.view.getWidth() / 2, 0, -1.0f, ARSettings.TargetFPS, activity.view.headerPaint));
        }
        if(tickCount == ARSettings.TargetFPS * 2)
        {
			this.screenTexts.add(new TextInfo("2", activity.view.getWidth() / 2, activity.view.getWidth() / 2, 0, -1.0f, ARSettings.TargetFPS, activity.view.headerPaint));
        }
        if(tickCount == ARSettings.TargetFPS * 3)
        {
			this.screenTexts.add(new TextInfo("1", activity.view.getWidth() / 2, activity.view.getWidth() / 2, 0, -1.0f, ARSettings.TargetFPS, activity.view.headerPaint));
        }
        if(tickCount == ARSettings.TargetFPS * 4)
        {
			this.screenTexts.add(new TextInfo("GO!", activity.view.getWidth() / 2, activity.view.getWidth() / 2, 0, -1.0f, ARSettings.TargetFPS * 3, activity.view.headerPaint));
        }
        
		// Give experience every 20 seconds.
		if(tickCount % (ARSettings.TargetFPS * 20) == 0)
		{
			activity.view.client.user.giveExp(5, activity.view.client, this);				
		}		
		        
        if(tickCount >= ARSettings.TargetFPS * 4)
        {		   
        	if(travel_distance < level_distance)
        	{
	        	// Add to the level's score for this level
	        	this.currentScore+=levelParams.level_speed;

	        	if(tickCount % (ARSettings.TargetFPS * 2) == 0)
	        	{
	        		newDustCloud();
	        	}
	        	
	        	if(tickCount % (ARSettings.TargetFPS * 5) == 0)
	        	{
	        		newSpeedUp();
	        	}
	        	
		        if(tickCount % (ARSettings.TargetFPS * 3) == 0)
		        {
		        	newSideShooterAsteroid(2, levelParams.level_speed);
		        }
		        
		        if(tickCount % (ARSettings.TargetFPS * 15) == 0)
		        {
		        	newBonusObject(levelParams.safePathWidth, levelParams.level_speed);
		        }			        	
		        
		    	// Generate the next safe point every now and tehn.
				if(-travel_distance < lastSafePointY - levelParams.level_safe_point_distance)
				{
					nextSafePoint(levelParams.safePathSpeed, levelParams.safePathJitter, 0.1f, levelParams.safePathWidth);

					// Update lastSafePoint
					lastSafePointY = -travel_distance;

					newStableAsteroid(0.1f * levelParams.level_speed, 
						levelParams.MinAsteroidWidth, 
						levelParams.MaxAsteroidWidth, 
						levelParams.safePathWidth);
					if (activity.view.getWidth() > 450)
					{
						
						newStableAsteroid(0.1f * levelParams.level_speed, 
							levelParams.MinAsteroidWidth, 
							levelParams.MaxAsteroidWidth, 
							levelParams.safePathWidth);
					}						
				}						        			        
	        	
				this.ScrollScreen(playerShip.user.speed);
				handlePhysics();
        	}
	       	else
        	{
        		// mp_level_finished makes the finish message and alertFinished happen only once.
        		if(mp_level_finished == false)
        		{
        			// Level is finished - display a message and alert the
        			// server.
    				this.screenTexts.add(new TextInfo("FINISHED!",
	    				activity.view.getWidth() / 2,
	    				activity.view.getWidth() / 2,
	    				0,
	    				-0.2f,
	    				ARSettings.TargetFPS * 4,
	    				activity.view.headerPaint));        	        		            	
	    				
	    			mp_level_finished = true;
	
	    			activity.view.client.alertFinished(tickCount, (int)-travel_distance);        			        			        		
        		}
        		
        		// Explode all remaining asteroids.
    			for(int i=0;i<envObjects.size();i++)
    			{
    				SpaceObject obj = envObjects.get(i);
    				if(obj instanceof ARAsteroid && obj.canKillPlayer)
    				{
    					explodeAsteroid((ARAsteroid)obj, 20, false);
    				}
    			}
        		handlePhysics();
				this.ScrollScreen(levelParams.level_speed);
        	}
        }
	}
	
	public void MultiplayerRecordedLevel()
	{
		ARLevelParameters levelParams = p_current_level_parameters;
		levelParams.level_safe_point_distance = 90;
		levelParams.level_length = 35000;
		levelParams.level_speed = 2;
		
		Integer[] finishedGamePlayerKeys = activity.view.client.
			players.keySet().toArray(new Integer[0]);
			
		// Infinitely drag all players.
		for(int i=0;i<finishedGamePlayerKeys.length;i++)
		{
			ARUserInfo user = activity.view.client.getUserInfo(finishedGamePlayerKeys[i], false);
			user.lastUpdateTick = tickCount;
		}

		p_current_level_speed = levelParams.level_speed;
        if(tickCount == ARSettings.TargetFPS * 1)
        {
			this.screenTexts.add(new TextInfo("3", activity.view.getWidth() / 2, activity.view.getWidth() / 2, 0, -1.0f, ARSettings.TargetFPS, activity.view.headerPaint));
        }
        if(tickCount == ARSettings.TargetFPS * 2)
        {
			this.screenTexts.add(new TextInfo("2", activity.view.getWidth() / 2, activity.view.getWidth() / 2, 0, -1.0f, ARSettings.TargetFPS, activity.view.headerPaint));
        }
        if(tickCount == ARSettings.TargetFPS * 3)
        {
			this.screenTexts.add(new TextInfo("1", activity.view.getWidth() / 2, activity.view.getWidth() / 2, 0, -1.0f, ARSettings.TargetFPS, activity.view.headerPaint));
        }
        if(tickCount == ARSettings.TargetFPS * 4)
        {
			this.screenTexts.add(new TextInfo("GO!", activity.view.getWidth() / 2, activity.view.getWidth() / 2, 0, -1.0f, ARSettings.TargetFPS * 3, activity.view.headerPaint));
        }
        
		// Give experience every 20 seconds.
		if(tickCount % (ARSettings.TargetFPS * 20) == 0)
		{
			activity.view.client.user.giveExp(5, activity.view.client, this);				
		}		
				
		// The flight is recorded every tick, including the countdown, so it lines up tick for tick
		// with the recording replayed below.
		this.flightRecord.xspeed.add(playerShip.xspeed);
		this.flightRecord.yspeed.add(playerShip.yspeed);
		this.flightRecord.speed.add(Float.valueOf(playerShip.user.speed));
		if(playerShip.user.speed < levelParams.level_speed)
		{
			playerShip.user.speed = levelParams.level_speed;
		}		
		
        if(tickCount >= ARSettings.TargetFPS * 4)
        {		   
        	if(playerShip.user.y > -levelParams.level_length)
        	{        		
	    		// The test ship replays its recorded per-tick speeds until the recording runs out.
	    		if(testFlightRecord.xspeed.size() > tickCount)
	    		{
	    			testShip.xspeed = testFlightRecord.xspeed.get((int)tickCount);
	    			testShip.yspeed = testFlightRecord.yspeed.get((int)tickCount);
	    			testShip.y -= testFlightRecord.speed.get((int)tickCount);
	    		}
	    		else if(testShip.y < levelParams.level_length)
	    		{
	    			this.testShip.user.isDead = true;
	    		}
	    		
	        	// Add to the level's score for this level
	        	this.currentScore+=levelParams.level_speed;

	        	if(tickCount % (ARSettings.TargetFPS * 2) == 0)
	        	{
	        		newDustCloud();
	        	}

	        	if(tickCount % (ARSettings.TargetFPS * 5) == 0)
	        	{
	        		newSpeedUp();
	        	}		        	

		        if(tickCount % Math.round(1.5f * ARSettings.TargetFPS) == 0)
		        {
		        	newSideShooterAsteroid(r.nextInt(3) + 2, playerShip.user.speed);
		        }			        
		        
		        if(tickCount % (ARSettings.TargetFPS * 10) == 0)
		        {
		        	newBonusObject(levelParams.safePathWidth, levelParams.level_speed);
		        }			        	
		        
		    	// Generate the next safe point every now and tehn.
				if(-travel_distance < lastSafePointY - levelParams.level_safe_point_distance)
				{
					nextSafePoint(levelParams.safePathSpeed, levelParams.safePathJitter, 0.1f, levelParams.safePathWidth);

					// Update lastSafePoint
					lastSafePointY = -travel_distance;

					newStableAsteroid(1.5f * levelParams.level_speed, 
						Math.round(levelParams.MinAsteroidWidth * 1.5f), 
						Math.round(levelParams.MaxAsteroidWidth * 1.5f), 
						levelParams.safePathWidth);
				}					
				
				
	       		this.ScrollScreen(playerShip.user.speed);
	       		handlePhysics();		       		
        	}
	       	else
        	{
        		if(!mp_level_finished)
        		{
        			// Level is finished - display a message and alert the
        			// server.
    				this.screenTexts.add(new TextInfo("FINISHED!",
	    				activity.view.getWidth() / 2,
	    				activity.view.getWidth() / 2,
	    				0,
	    				-0.2f,
	    				ARSettings.TargetFPS * 4,
	    				activity.view.headerPaint));        	
    				recordedGameDone();	    				
        		}
        		        		
        		// The game is over.
        		handlePhysics();
				this.ScrollScreen(levelParams.level_speed);        		
        	}
        }
	}
	/**
	 * Declares this game completed and sends updates to clients/servers. 
	 */
	private void recordedGameDone()
	{
		// Set first so the finish branch in MultiplayerRecordedLevel runs this only once.
		mp_level_finished = true;
		
		this.activity.view.SubmitRecordedGame(flightRecord);
		// Replaces the current screen rather than stacking on top of it.
		this.activity.view.curScreen.pop();
		this.activity.view.curScreen.push(ARCommon.CurrentScreen.MultiplayerGameOver);
		
		// Run a test flight that goes without asteroid collisions
		// to determine the race finish time.
    	for(int i=(int)tickCount;i<testFlightRecord.speed.size();i++)
    	{
			testShip.xspeed = testFlightRecord.xspeed.get(i);
			testShip.yspeed = testFlightRecord.yspeed.get(i);
			testShip.move();
			testShip.y -= testFlightRecord.speed.get(i);
    	}
		
		// Place both players at the end of the level.
		playerShip.user.y = -p_current_level_parameters.level_length;
		playerShip.user.lastUpdateTick = tickCount;
		this.activity.view.client.getUserInfo(this.testFlightRecord.user_id, false).y = -p_current_level_parameters.level_length;
		
		// The player wins if they reached the end before the recorded flight's ticks ran out.
		if(tickCount < this.testFlightRecord.speed.size())
		{
			// User won!
			this.activity.view.client.winnerId = this.activity.view.client.user.user_id;
			this.activity.view.client.clientUserWon(true);
			this.activity.view.client.user.multiplayer_wins ++;
		}
		else
		{
			this.activity.view.client.winnerId = this.testFlightRecord.user_id;
			this.activity.view.client.clientUserWon(false);
			this.activity.view.client.user.multiplayer_losses ++;			
		}
	}
	
	/**
	 * Explodes an asteroid and it's children entries into the envObjects
	 * vector.
	 */
	private void explodeAsteroid(ARAsteroid spaceObject, int safetime, boolean flicker)
	{
		ARAsteroid fragment = new ARAsteroid(spaceObject.x, 
				spaceObject.y, spaceObject.xspeed, 
				spaceObject.yspeed, this.activity, 5);

		// Do not even generate asteroids that are below
		// this size.
		float newsize = (r.nextFloat() * 0.55f + 0.3f);
		if(spaceObject.width * newsize <= 40)
			return;
		
		// Don't allow asteroids to hurt player until they clear his reach.
		fragment.canKillPlayer = false;

		// Fling the asteroid away from the exploding
		// asteroid, splitting apart the difference
		// between the original asteroid's speed.
		fragment.xspeed += r.nextFloat() * this.getCurrentLevelSpeed() - this.getCurrentLevelSpeed() * 0.5f;
		fragment.yspeed = (-getCurrentLevelSpeed() - fragment.yspeed)/2
			+ (r.nextFloat() * this.getCurrentLevelSpeed() 
				- this.getCurrentLevelSpeed() * 0.5f);

		// If the fragment would keep pace with the scroll or outrun it upward, give it a vertical
		// speed of level speed + 2 so it falls behind instead.
		if(fragment.yspeed + this.getCurrentLevelSpeed() < 1)
		{
			fragment.yspeed = this.getCurrentLevelSpeed() + 2;
		}
		
		fragment.xspeed *= 4;

		// Enforce safetime, the amount of time during which
		// this asteroid can't kill the player.
		fragment.safetime = safetime * ARSettings.TargetFPS;

		// Branch's radius
		fragment.setRadius((int)(spaceObject.getRadius() * newsize));
		fragment.width = (int)(spaceObject.width * newsize);
		fragment.height = (int)(spaceObject.height * newsize);
		fragment.enableFlickering = flicker;
		this.envObjects.add(fragment);		
	}
		
	
	/** Handles all environmental physics and collisions. */
	public void handlePhysics()
	{
		if(ARSettings.ShowNebula)
			activity.view.moveNebula();
		if(ARSettings.ShowStars)
			activity.view.moveStars();

		// Move environment objects
		// Use a slightly-forgiving area for checking off-screen
		// Status. This is to make sure they really are off-screen.
		RectF window = new RectF(-300, -travel_distance - 300,
			activity.view.getWidth() + 300,
			-travel_distance + activity.view.getHeight() + 300);
		
     	// Move the player.
    	if(!playerShip.user.isDead)
    	{
			if(activity.view.fingerDown)
			{
				playerShip.moveDirection(activity.view.fingerDownLocation);
			}		     	
		    playerShip.shoot();
        }

		// Check if side shooters are ready to be released,
		// it time ran out.
		for(int i=0;i<sideShooters.size();i++)
		{
			// sideShooters and sideShooterTimes are parallel lists and must always be added to and
			// removed from at the same index.
			sideShooterTimes.set(i, sideShooterTimes.get(i) - 1);
			if(sideShooterTimes.get(i) <= 0)
			{
					// Side shooters were placed in screen coordinates; subtracting travel_distance
					// moves them into world coordinates as they are released.
					sideShooters.get(i).y -= travel_distance;
					this.envObjects.add(sideShooters.get(i));
					sideShooters.remove(i);
					sideShooterTimes.remove(i);
					// Step back so the element that slid into slot i is not skipped.
					i--;
			}
			
			
		}

		// Move all environment objects in the envObjects
		// vector.
		for (int i = 0; i < this.envObjects.size(); i++)
		{
			SpaceObject s = this.envObjects.get(i);
			if(s == playerShip)
			{
				if(!playerShip.user.isDead)
					s.move();
			}
			else
				s.move();

			// The player and test ship are never discarded, even off-screen.
			if(!window.contains(s.x, s.y) && s != playerShip && s != testShip)
			{
				this.envObjects.remove(i);
				// A dust cloud that leaves the screen uncollected ends the streak and resets the
				// score multiplier.
				if (s instanceof ARDustCloud)
					spaceDustMultiplier = 0;
				i--;
			}
			else
			{
				// Check for collisions with environment.

				// Check bullets
				if(s instanceof ARBullet)
				{
					for (int d = 0; d < this.envObjects.size(); d++)
					{
						SpaceObject other = this.envObjects.get(d);
						if(other instanceof ARAsteroid)
						{
							if(other.intersects(s))
							{
								ARAsteroid asteroid = (ARAsteroid)other;
								if(asteroid.canKillPlayer)
								{
									asteroid.hp -= playerShip.shootDamage;
									explosions.add(new ExplosionInfo(
										new PointF(other.x, other.y),
										playerShip.shootDamage/2));
									// The bullet is used up on its first lethal asteroid; stepping
									// i back keeps the outer loop aligned after removing it.
									this.envObjects.remove(s);
									i--;
									
									if(asteroid.hp <= 0)
									{
										this.screenTexts.add(new TextInfo("+" + 
											Integer.toString(asteroid.getRadius() * 
												(spaceDustMultiplier + 1)),
											asteroid.x,
											asteroid.y + travel_distance,
											0.0f, -0.1f,
											ARSettings.TargetFPS/2,
											activity.view.normalText));

										// Score for a kill is radius times (streak + 1), e.g.
										// radius 42 with two clouds collected gives 126.
										this.currentScore+=asteroid.getRadius() * 
												(spaceDustMultiplier + 1);
										
										this.envObjects.remove(other);
										// Removing an asteroid at or before i shifts the outer
										// element down one slot, so i has to follow it.
										if(d <= i)
											i--;
										
										if(ARSettings.SoundOn)
											activity.view.explodemp.start();
											
									}
									
									// A bullet damages at most one asteroid.
									break;
								}
							}
						}						
					}
				}
				
				if (s != playerShip && playerShip.intersects(s))
				{
					if (s instanceof ARAsteroid)
					{
						if(s.canKillPlayer)
						{
							// Safeguard against losing too much shield
							// at once.
							if(playerShip.shield > 0)
							{								
								// The shield absorbs 1.7 points per unit of radius, e.g. radius 42
								// costs 71.4. If that drains it below 1 the hit is still lethal;
								// otherwise the asteroid is made harmless. With no shield left
								// canKillPlayer stays true.
								playerShip.shield -= 1.7 * s.getRadius();
								if (playerShip.shield < 1)
								{
									playerShip.shield = 0;									
									s.canKillPlayer = true;
								}
								else
								{
									s.canKillPlayer = false;
								}
							}
							
							// On level 100 a lethal hit does not kill: speed drops to 2 and touch
							// steering is cleared, so the state never becomes Exploding there. The
							// server is told about the hit only while a networked game has
							// Started.
							if (s.canKillPlayer)
							{
								// Player has been killed
								if(currentLevel == 100)
								{
									// Wipe direction for test flight
									playerShip.user.speed = 2;
									activity.view.fingerDown = false;
									activity.view.fingerDownStartLocation.set(-1, -1);
								}
								else
								{
									state = ARCommon.LevelState.Exploding;
									playerShip.user.isDead = true;
								}
								
								if(this.activity.view.client.gameState == ARCommon.GameState.Started)
								{
									// Alert the server that we died.
									activity.view.client.alertDied(tickCount, (int)-travel_distance);									
								}
							}
							if(playerShip.user.isDead)
							{
								explosions.add(new ExplosionInfo(
										new PointF(playerShip.x, playerShip.y),
										AsteroidRaceView.explosionSprites.getHeight() / 6));
							}
							else
							{
								explosions.add(new ExplosionInfo(
									new PointF(s.x, s.y),
									s.getRadius() * 2));
							}
							
							// Player went crashing into an asteroid,
							// explode it and chip off all of its
							// sides.
							if(ARSettings.SoundOn)
							{
								activity.view.explodemp.seekTo(0);
								activity.view.explodemp.start();
							}

							// Remove the current, exploding asteroid.
							this.envObjects.remove(i);
							i--;

							// Branch out other asteroids away from the
							// exploding one.
							int num = r.nextInt(5) + 3;

							for(int k=0;k<num;k++)
							{
								explodeAsteroid((ARAsteroid)s, 3, true);
							}
						}
					}
					else if(s instanceof ARShieldObject)
					{
						playerShip.shield += 100;
						if(playerShip.shield > playerShip.user.ship_shield_strength)
						{
							playerShip.shield = playerShip.user.ship_shield_strength;
						}
						
						this.screenTexts.add(new TextInfo("+" + 
							Integer.toString(1000),
							s.x,
							s.y + travel_distance,
							0.0f, -0.1f,
							ARSettings.TargetFPS/2,
							activity.view.normalText));

						this.currentScore += 1000;
						activity.view.client.user.giveExp(2, activity.view.client, this);							
						this.envObjects.remove(i);
						if(ARSettings.SoundOn)
						{
							activity.view.beepmp.seekTo(0);
							activity.view.beepmp.start();
						}
						i--;
					}					
					else if (s instanceof ARDustCloud)
					{
						// Each dust cloud recharges a bit of fuel and increases
						// score multiplier.
						playerShip.shield += 5;
						if(playerShip.shield > playerShip.user.ship_shield_strength)
						{
							playerShip.shield = playerShip.user.ship_shield_strength;
						}

						// Each cloud collected in a row is worth 100 more than the last: 100, 200,
						// 300...
						spaceDustMultiplier++;
						
						this.screenTexts.add(new TextInfo("+" +
							Integer.toString(spaceDustMultiplier * 100),
							s.x,
							s.y + travel_distance,
							0.0f, -0.1f,
							ARSettings.TargetFPS/2,
							activity.view.normalText));						
						this.currentScore += spaceDustMultiplier * 100;

						activity.view.client.user.money++;
						
						activity.view.client.user.giveExp(1, activity.view.client, this);
						
						this.envObjects.remove(i);
						if(ARSettings.SoundOn)
						{
							activity.view.beepmp.seekTo(0);
							activity.view.beepmp.start();
						}
						i--;
					}
					else if (s instanceof ARSpeedBoost && s.canKillPlayer)
					{
						// The boost fires once: clearing canKillPlayer keeps it from triggering
						// again, and it stays in the scene at half size.
						s.width /= 2;
						s.height /= 2;
						playerShip.user.speed++;
						s.canKillPlayer = false;
						if(ARSettings.SoundOn)
						{
							activity.view.beepmp.seekTo(0);
							activity.view.beepmp.start();
						}
					}
				}
			}
		}

		// Don't allow safe points to hang off screen.
        if (safePath.size() > 0)
		{
			// safePath keeps the newest point at index 0, so its last element is the oldest and
			// lowest; at most one point that has dropped below the bottom edge is removed per
			// tick.
			if (safePath.get(safePath.size() - 1).y + travel_distance > activity.view.getHeight())
			{
				safePath.remove(safePath.size() - 1);
			}
        }
	}
	
	private void AutoFly(ARShip ship)
	{			
		// Find the line that is already passing the ship.
		PointF desta, destb;
		desta = this.safePath.getFirst();
		destb = this.safePath.getFirst();

		for (int i = 0; i < safePath.size(); i++)
		{
			if(safePath.get(i).y < ship.y)
				desta = safePath.get(i);
			else
			{
				destb = safePath.get(i);
				break;
			}				
		}

		// There is a line between desta and destb, pointing downwards.

		// Figure out the slope of this line.
		float slope = (desta.y - destb.y) / (desta.x - destb.x);			
		ship.x = destb.x + (destb.y - ship.y) / (-slope);
		ship.yspeed = ship.xspeed = 0;
	}
	
	public void tick()
	{
		switch (this.state)
		{
		case NoGame:
			break;

		case Flying:
			// Increment tick count
			tickCount++;
			switch (currentLevel)
			{
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
					this.BasicLevel(currentLevel, p_current_level_parameters);
					break;
				case 99:
					this.MultiplayerLevel();
					break;
				case 100:					
					this.MultiplayerRecordedLevel();
					break;
				default:
					this.levelForever();
					break;
			}
			break;
		case Exploding:
			explodeDelayCnt++;
			handlePhysics();

			// Runs once per death: profiles are saved, and every third death an ad is loaded on
			// the UI thread.
			if(explodeDelayCnt == 1)
			{
				// Save user profile here
				// save player ships in case of crash
				ARUserInfo.savePlayers(this.activity, this.activity.view.client.account_users);
						
				// Show an ad
				addcnt++;
				if(addcnt%3 == 0)
				{
					activity.runOnUiThread(new Runnable() 
					{
						public void run() 
						{
							activity.myController.loadAd();
						}
					});
				}									
			}
			// After AfterLevelDelay seconds of explosion the level becomes Dead and touch input is
			// reset.
			if (explodeDelayCnt > ARSettings.AfterLevelDelay * ARSettings.TargetFPS)
			{
				state = ARCommon.LevelState.Dead;
				activity.view.resetSliding();
				activity.view.fingerDown = false;
				explodeDelayCnt = 0;
				if(this.currentLevel == 100)
				{
					this.recordedGameDone();
				}
			}
			break;
		case Dead:
			// Stop the player ship
			if(state == ARCommon.LevelState.Dead)
			{
				playerShip.xspeed = 0;
				playerShip.yspeed = 0;
			}
			
			// Keep moving the remaining objects.
			for(int i=0;i<this.envObjects.size();i++)
			{
				SpaceObject s = this.envObjects.get(i);
				{
					s.move();
				}

			}		
			break;
		}
	}
	
	/** 
	 *  Creates a new space dust cloud in a random place
	 *  on the screen.
	 */	
	public void newDustCloud()
	{
		// x lands within the middle 80% of the width; y is one sprite height above the top edge;
		// yspeed is in [-0.5, difficulty - 0.5).
		ARDustCloud cloud = new ARDustCloud(
			r.nextFloat() * (activity.view.getWidth() * 0.8f) 
				+ (activity.view.getWidth() * 0.1f),
			-travel_distance - AsteroidRaceView.dustcloud.getHeight(), 
			0,
			r.nextFloat() * (this.difficulty) - 0.5f, this.activity);
		
		this.envObjects.add(cloud);
	}
	
	public void newSpeedUp()
	{
		ARSpeedBoost speedBoost = new ARSpeedBoost(
			r.nextFloat() * activity.view.getWidth(),
			-travel_distance - AsteroidRaceView.speedUpArrow.getHeight(), 
			0, 0, activity, 10);
		
		this.envObjects.add(speedBoost);
	}	
	
	/**
	  * Creates a new  randomly sized and positioned
	  * object that can be collected by the user. It will go
	  * away if it goes off-screen.
	  */ 
	public void newBonusObject(float level_path_width, float level_speed)
	{
		// 50px wide object
		int newwidth = 50;
		// Same formula as for asteroids: width 50 gives sqrt(450), truncated to 21.
		int newradius = (int)Math.sqrt(newwidth * newwidth * 0.3 * 0.3 + newwidth * newwidth * 0.3 * 0.3);					     		
		float new_x, new_y;
		float xspeed, yspeed;
		
        // Spawns one path width to the right of the newest safe point, at the top edge of the
        // view.
        new_x = safePath.get(0).x + level_path_width;

		new_y = -travel_distance;

		xspeed = r.nextFloat() * level_speed - level_speed/2;
		yspeed = r.nextFloat() * level_speed - level_speed/2;
		
		// Each speed component ends up in [-level_speed/4, level_speed/4).
		xspeed *= 0.5f;
		yspeed *= 0.5f;				
				
		ARShieldObject bonus = new ARShieldObject(new_x, new_y, xspeed, yspeed, this.activity, r.nextInt(20));
		
		bonus.width = (int)(newwidth * ARSettings.phoneScaleFactor);
		bonus.height = (int)(newwidth * ARSettings.phoneScaleFactor);
		bonus.setRadius((int)(newradius * ARSettings.phoneScaleFactor));				
		this.envObjects.addElement(bonus);
	}	
	
	/**
	 * Generates a random asteroid that will shoot out from
	 * either the left or the right of the screen.
	 */
	public void newSideShooterAsteroid(int speed, float level_speed)
	{
		// Width can vary from 50 to 100, random.
        int newwidth = r.nextInt(50) + 50;	        	
        // Width is 50 to 99 and the radius about 0.42 of it; new_x starts one radius beyond the
        // chosen edge so the asteroid enters from off-screen.
        int newradius = (int)Math.sqrt(newwidth * newwidth * 0.3 * 0.3
        	+ newwidth * newwidth * 0.3 * 0.3);
		
		float xspeed, new_x, new_y, yspeed;

		// A side shooter asteroid always appears by either the
		// left or the right edge of the screen and shoots in
		// from that direction
		
		// Enter from the left?
		if(r.nextBoolean())
		{
			// Enter from the left edge of the screen
			new_x = 0 - newradius;
			// Horizontal speed magnitude is in [speed, 2 * speed).
			xspeed = speed * (1.0f + r.nextFloat());
		}
		else // enter from the right
		{
			// Enter from the right edge of the screen
			new_x = activity.view.getWidth() + newradius;
			xspeed = speed * -1 * (1.0f + r.nextFloat());
		}
		// Match the player's forward speed
		yspeed = -level_speed;
		
		// Any height is fine.
		new_y = r.nextFloat() * activity.view.getHeight(); 

		ARAsteroid asteroid = new ARAsteroid(new_x, new_y, xspeed, yspeed, this.activity, 5);

		asteroid.width = (int)(newwidth * ARSettings.phoneScaleFactor);
		asteroid.height = (int)(newwidth * ARSettings.phoneScaleFactor);
		asteroid.setRadius((int)(newradius * ARSettings.phoneScaleFactor));				
		
		// Set it to be elegible to be relased in about 3 seconds.
		this.sideShooters.add(asteroid);
		// Held back for 3 seconds of ticks before handlePhysics adds it to envObjects.
		this.sideShooterTimes.add(ARSettings.TargetFPS * 3);
	}
	
	public void newStableAsteroid(float jitter, int minSize, int maxSize, float safePathWidth)
	{
        // Asteroid radius can vary from minWidth to maxWidth
        int newwidth, newradius;
        // maxSize must exceed minSize, since Random.nextInt throws on a bound of zero or less;
        // widths fall in [minSize, maxSize - 1].
        newwidth = r.nextInt(maxSize - minSize) + minSize;	        	        	        	
        // Radius is 0.3 * sqrt(2) * width, about 0.42 * width, e.g. width 100 gives 42.
        newradius = (int)Math.sqrt(newwidth * newwidth * 0.3 * 0.3
        	+ newwidth * newwidth * 0.3 * 0.3);
        
        // Asteroid jitters so that they appear more natural
			     		
		float new_x, new_y;
		float xspeed, yspeed;
		
        // Place the asteroid to the right or to the left of 
        // the last safe point.
        if(r.nextBoolean())
        {
        	// This asteroid will be placed to the right of the safe
        	// path in a random position.
			float leftedge = safePath.get(0).x
				+ safePathWidth + newradius;
			float range = (activity.view.getWidth() - leftedge);
        	new_x = leftedge + r.nextFloat() * range;
        }
        else
        {
        	// This asteroid will be placed to the left of the safe
        	// path in a random position.
			float rightedge = safePath.get(0).x
				- safePathWidth - newradius;
			new_x = r.nextFloat() * rightedge;
        }
        
		new_y = -travel_distance;
		// Asteroids wider than the path are pushed further above the top edge by the excess, so
		// they do not appear already overlapping it.
		if(newradius > safePathWidth)
		{
			new_y -= newradius - safePathWidth;
		}
		xspeed = r.nextFloat() * jitter - 0.5f * jitter;
		yspeed = r.nextFloat() * jitter - 0.5f  * jitter;

		ARAsteroid asteroid = new ARAsteroid(new_x, new_y, xspeed, yspeed, this.activity, r.nextInt(10));
		
		asteroid.width = (int)(newwidth * ARSettings.phoneScaleFactor);
		asteroid.height = (int)(newwidth * ARSettings.phoneScaleFactor);
		asteroid.setRadius((int)(newradius * ARSettings.phoneScaleFactor));				
		this.envObjects.addElement(asteroid);				
	}
	
	/**
	 * Generates a safe point by using various parameters and
	 * then stores it in the safePath queue as objects.
	 */
	public void nextSafePoint(float side_speed, float jitter, float turn_speed, float safe_path_width)
	{
		float    dist;
		
		// Some random side to side movement.
		dist = side_speed +
			(r.nextFloat() * jitter - 0.5f * jitter);				
		
		// Generate the next safe point
		PointF last = this.safePath.get(0);
		PointF newPoint = new PointF(0,0); 
				
		// Occasionally introduce a slight change in direction
		if(r.nextFloat() < turn_speed)
		{
			// Flips between 0 (drift left) and 1 (drift right) with probability turn_speed per new
			// point, e.g. 0.1 gives about one turn per ten points.
			safePathDirection = (safePathDirection + 1)%2;
		}
			
		if(safePathDirection == 0)
		{
			newPoint.x = last.x - dist;
			newPoint.y = -travel_distance;
		}
		else
		{
			newPoint.x = last.x + dist;
			newPoint.y = -travel_distance;
		}
			
		// Don't let the safe point get within one ship's width of the
		// environment edge, otherwise the user won't be able to fly
		// through.
		if(newPoint.x < safe_path_width)
		{
			newPoint.x = safe_path_width;
			safePathDirection = (safePathDirection + 1)%2;
		}
		if(newPoint.x > activity.view.getWidth() - safe_path_width)
		{
			newPoint.x = activity.view.getWidth() - safe_path_width;
			safePathDirection = (safePathDirection + 1)%2;
		}
			
		// Save the safe point
		safePath.add(0, newPoint);	
	}
}
