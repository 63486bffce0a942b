/*
 * Global settings held in static fields: server connection, display options, speed and level
 * bounds, high score count, fonts, frame rate, level delays and sound. Every field except
 * MenuDelay is non-final, so a change affects any code that reads the value afterwards.
 */
package lanvenor.com;

public class ARSettings {
	public static final long MenuDelay = 300;
	
	public static String ServerIp = "203.0.113.10";
	public static int ServerListenPort = 2501;
	
	public static boolean ShowStars = true;
	public static boolean ShowNebula = true;
	public static int StartSpeed = 1;
	public static int MaxSpeed = 17;
	
	public static int StartLevel = 1;
	public static int MaxLevel = 20;
	
	public static int MaxHighScoreCount = 10;
	
	// *** Phone dependent settings ***
	public static float phoneScaleFactor = 1;
	public static int TitleFontSize = 35;
	public static int TextFontSize = 25;
	/**
	 * ARLevelParameters multiplies its timing factors by this value each time a level is built.
	 */
	public static int TargetFPS = 50;
	
	public static int BeforeLevelDelay = 2;
	public static int AfterLevelDelay = 3;
	
	public static boolean SoundOn = true;
}
