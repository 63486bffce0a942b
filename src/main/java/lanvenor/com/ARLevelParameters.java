/*
 * Builds the tuning values for one level from a level number: the constructor runs a single switch
 * that assigns every field, and no other code in this class sets them. Timing values are factors
 * multiplied by ARSettings.TargetFPS as it stands at construction. The safe path width is a
 * multiple of the player ship's radius, so both scale with the settings and the ship passed in.
 * Levels 2 to 20 each have their own case. Any other number, including 0, negatives and values
 * above 20, gets the level 1 values and texts.
 */
package lanvenor.com;

import lanvenor.common.ARShip;

/**
 * Holds one level's settings as package-private fields with no accessors; the constructor is the
 * only code here that assigns them.
 */
class ARLevelParameters {
	/**
	 * Lower and upper bounds of asteroid width for the level; every case keeps MinAsteroidWidth
	 * below MaxAsteroidWidth, for example 30 and 100 at level 12.
	 */
	int MinAsteroidWidth;
	int MaxAsteroidWidth;
	/**
	 * A float because each case sets it as a multiple of the ship radius, for example 2.9f times
	 * the radius at levels 17 and 18.
	 */
	float safePathWidth;
	int level_length;
	/**
	 * dustSpeed, shieldDelay and sideShooterDelay are built as a factor times
	 * ARSettings.TargetFPS, so at the default TargetFPS of 50 a factor of 10 gives 500.
	 * maxShieldToAppear and sideShooterSpeed are plain numbers.
	 */
	int dustSpeed;
	int shieldDelay;
	int sideShooterDelay;
	int maxShieldToAppear;
	int sideShooterSpeed;
	
	/**
	 * Plain per-level integers, not scaled by TargetFPS or by the ship radius.
	 */
	int level_safe_point_distance;
	int level_speed;

	int safePathSpeed;
	/**
	 * A float, although every case assigns a whole number, ranging from 0 at levels 1 to 3 up to
	 * 55 at levels 8 to 10.
	 */
	float safePathJitter;
	
	/**
	 * Lines of text for the start and end of the level; startText has one to five entries
	 * depending on the level, while endText always has two.
	 */
	String[] startText;
	String[] endText;
	
	/**
	 * Requires a non-null playerShip, since every case calls getRadius on it, and a null throws
	 * NullPointerException partway through the assignments. ARSettings.TargetFPS is read here, so
	 * later changes to that static field do not alter an object already built.
	 */
	public ARLevelParameters(int level, ARShip playerShip) {

		// Each case assigns all fields and ends with break, so listing the cases from 20 down to 1
		// has no effect on the result.
		switch(level) {
		case 20:
	      	MinAsteroidWidth = 50;
	      	MaxAsteroidWidth = 120;
	      	// Three times the radius here; the factor drops to .5 at level 10 and at levels 1 to
	      	// 4.
	      	safePathWidth = 3 * playerShip.getRadius();
	      	level_length = 100;
	      	// The double product is truncated by the cast: 2.5 times 50 gives 125, and for
	      	// sideShooterDelay .5 times 50 gives 25.
	      	dustSpeed = (int)(2.5*ARSettings.TargetFPS);
	      	shieldDelay = 10*ARSettings.TargetFPS;
	      	sideShooterDelay = (int)(.5*ARSettings.TargetFPS);
	      	maxShieldToAppear = 60;
	      	sideShooterSpeed = 3;
			level_safe_point_distance = 120;
			level_speed = 11;
			safePathSpeed = 50;
			safePathJitter = 20;
			startText = new String[1];
			startText[0] = "Level 20";
			endText = new String[2];
			endText[0] = "Level 20 Complete!";
			endText[1] = "Congratulations!!!";
			break;

		case 19:
	      	MinAsteroidWidth = 50;
	      	MaxAsteroidWidth = 120;
	      	safePathWidth = 3 * playerShip.getRadius();
	      	level_length = 95;
	      	dustSpeed = (int)(2.5*ARSettings.TargetFPS);
	      	shieldDelay = 10*ARSettings.TargetFPS;
	      	sideShooterDelay = (int)(.5*ARSettings.TargetFPS);
	      	maxShieldToAppear = 60;
	      	sideShooterSpeed = 3;
			level_safe_point_distance = 250;
			level_speed = 11;
			safePathSpeed = 50;
			safePathJitter = 20;
			startText = new String[1];
			startText[0] = "Level 19";
			endText = new String[2];
			endText[0] = "Level 19 Complete!";
			endText[1] = "Congratulations!!!";
			break;
			
		case 18:
	      	MinAsteroidWidth = 50;
	      	MaxAsteroidWidth = 120;
	      	safePathWidth = 2.9f * playerShip.getRadius();
	      	level_length = 90;
	      	dustSpeed = 3*ARSettings.TargetFPS;
	      	shieldDelay = 9*ARSettings.TargetFPS;
	      	sideShooterDelay = 5*ARSettings.TargetFPS;
	      	maxShieldToAppear = 60;
	      	sideShooterSpeed = 3;
			level_safe_point_distance = 80;
			level_speed = 10;
			safePathSpeed = 45;
			safePathJitter = 20;
			startText = new String[1];
			startText[0] = "Level 18";
			endText = new String[2];
			endText[0] = "Level 18 Complete!";
			endText[1] = "Congratulations!!!";
			break;
			
		case 17:
	      	MinAsteroidWidth = 50;
	      	MaxAsteroidWidth = 120;
	      	safePathWidth = 2.9f * playerShip.getRadius();
	      	level_length = 90;
	      	dustSpeed = 3*ARSettings.TargetFPS;
	      	shieldDelay = 10*ARSettings.TargetFPS;
	      	sideShooterDelay = 6*ARSettings.TargetFPS;
	      	maxShieldToAppear = 60;
	      	sideShooterSpeed = 3;
			level_safe_point_distance = 75;
			level_speed = 10;
			safePathSpeed = 45;
			safePathJitter = 20;
			startText = new String[1];
			startText[0] = "Level 17";
			endText = new String[2];
			endText[0] = "Level 17 Complete!";
			endText[1] = "Congratulations!!!";
			break;
			
		case 16:
	      	MinAsteroidWidth = 50;
	      	MaxAsteroidWidth = 115;
	      	safePathWidth = 2.8f * playerShip.getRadius();
	      	level_length = 90;
	      	dustSpeed = 3*ARSettings.TargetFPS;
	      	shieldDelay = 10*ARSettings.TargetFPS;
	      	sideShooterDelay = 7*ARSettings.TargetFPS;
	      	maxShieldToAppear = 60;
	      	sideShooterSpeed = 2;
			level_safe_point_distance = 70;
			level_speed = 10;
			safePathSpeed = 35;
			safePathJitter = 20;
			startText = new String[1];
			startText[0] = "Level 16";
			endText = new String[2];
			endText[0] = "Level 16 Complete!";
			endText[1] = "Congratulations!!!";
			break;
			
		case 15:
	      	MinAsteroidWidth = 50;
	      	MaxAsteroidWidth = 115;
	      	safePathWidth = 2.7f * playerShip.getRadius();
	      	level_length = 85;
	      	dustSpeed = 3*ARSettings.TargetFPS;
	      	shieldDelay = 10*ARSettings.TargetFPS;
	      	sideShooterDelay = 8*ARSettings.TargetFPS;
	      	maxShieldToAppear = 60;
	      	sideShooterSpeed = 2;
			level_safe_point_distance = 60;
			level_speed = 9;
			safePathSpeed = 35;
			safePathJitter = 20;
			startText = new String[1];
			startText[0] = "Level 15";
			endText = new String[2];
			endText[0] = "Level 15 Complete!";
			endText[1] = "Congratulations!!!";
			break;
			
		case 14:
	      	MinAsteroidWidth = 40;
	      	MaxAsteroidWidth = 110;
	      	safePathWidth = 2.7f * playerShip.getRadius();
	      	level_length = 80;
	      	dustSpeed = 3*ARSettings.TargetFPS;
	      	shieldDelay = 10*ARSettings.TargetFPS;
	      	sideShooterDelay = 8*ARSettings.TargetFPS;
	      	maxShieldToAppear = 60;
	      	sideShooterSpeed = 2;
			level_safe_point_distance = 60;
			level_speed = 8;
			safePathSpeed = 30;
			safePathJitter = 20;
			startText = new String[1];
			startText[0] = "Level 14";
			endText = new String[2];
			endText[0] = "Level 14 Complete!";
			endText[1] = "Congratulations!!!";
			break;
			
		case 13:
	      	MinAsteroidWidth = 40;
	      	MaxAsteroidWidth = 110;
	      	safePathWidth = 2.6f * playerShip.getRadius();
	      	level_length = 80;
	      	dustSpeed = 3*ARSettings.TargetFPS;
	      	shieldDelay = 10*ARSettings.TargetFPS;
	      	sideShooterDelay = 12*ARSettings.TargetFPS;
	      	maxShieldToAppear = 60;
	      	sideShooterSpeed = 2;
			level_safe_point_distance = 55;
			level_speed = 7;
			safePathSpeed = 20;
			safePathJitter = 20;
			startText = new String[1];
			startText[0] = "Level 13";
			endText = new String[2];
			endText[0] = "Level 13 Complete!";
			endText[1] = "Congratulations!!!";
			break;
			
		case 12:
	      	MinAsteroidWidth = 30;
	      	MaxAsteroidWidth = 100;
	      	safePathWidth = 2.5f * playerShip.getRadius();
	      	level_length = 75;
	      	dustSpeed = 4*ARSettings.TargetFPS;
	      	shieldDelay = 10*ARSettings.TargetFPS;
	      	sideShooterDelay = 15*ARSettings.TargetFPS;
	      	maxShieldToAppear = 60;
	      	sideShooterSpeed = 2;
			level_safe_point_distance = 50;
			level_speed = 6;
			safePathSpeed = 20;
			safePathJitter = 20;
			startText = new String[1];
			startText[0] = "Level 12";
			endText = new String[2];
			endText[0] = "Level 12 Complete!";
			endText[1] = "Congratulations!!!";
			break;
			
		case 11:
	      	MinAsteroidWidth = 40;
	      	MaxAsteroidWidth = 125;
	      	safePathWidth = 2.1f * playerShip.getRadius();
	      	level_length = 75;
	      	dustSpeed = 2*ARSettings.TargetFPS;
	      	shieldDelay = 10*ARSettings.TargetFPS;
	      	sideShooterDelay = 4*ARSettings.TargetFPS;
	      	maxShieldToAppear = 60;
	      	sideShooterSpeed = 2;
			level_safe_point_distance = 45;
			level_speed = 2;
			safePathSpeed = 30;
			safePathJitter = 30;
			startText = new String[1];
			startText[0] = "Level 11";
			endText = new String[2];
			endText[0] = "Level 11 Complete!";
			endText[1] = "Congratulations!!!";
			break;
			
		case 10:
	      	MinAsteroidWidth = 40;
	      	MaxAsteroidWidth = 125;
	      	safePathWidth = .5f * playerShip.getRadius();
	      	level_length = 85;
	      	dustSpeed = 4*ARSettings.TargetFPS;
	      	shieldDelay = 15*ARSettings.TargetFPS;
	      	sideShooterDelay = 1*ARSettings.TargetFPS;
	      	maxShieldToAppear = 100;
	      	sideShooterSpeed = 3;
			level_safe_point_distance = 250;
			level_speed = 5;
			safePathSpeed = 130;
			safePathJitter = 55;
			startText = new String[1];
			startText[0] = "Level 10";
			endText = new String[2];
			endText[0] = "Level 10 Complete!";
			endText[1] = "Congratulations!!!";
			break;
			
		case 9:
	      	MinAsteroidWidth = 40;
	      	MaxAsteroidWidth = 125;
	      	safePathWidth = 1.7f * playerShip.getRadius();
	      	level_length = 85;
	      	dustSpeed = 2*ARSettings.TargetFPS;
	      	shieldDelay = 15*ARSettings.TargetFPS;
	      	sideShooterDelay = 3*ARSettings.TargetFPS;
	      	maxShieldToAppear = 100;
	      	sideShooterSpeed = 3;
			level_safe_point_distance = 70;
			level_speed = 5;
			safePathSpeed = 130;
			safePathJitter = 55;
			startText = new String[1];
			startText[0] = "Level 9";
			endText = new String[2];
			endText[0] = "Level 9 Complete!";
			endText[1] = "Congratulations!!!";
			break;
			
		case 8:
	      	MinAsteroidWidth = 40;
	      	MaxAsteroidWidth = 105;
	      	safePathWidth = 2f * playerShip.getRadius();
	      	level_length = 75;
	      	dustSpeed = 5*ARSettings.TargetFPS;
	      	shieldDelay = 15*ARSettings.TargetFPS;
	      	sideShooterDelay = 3*ARSettings.TargetFPS;
	      	maxShieldToAppear = 100;
	      	sideShooterSpeed = 3;
			level_safe_point_distance = 80;
			level_speed = 5;
			safePathSpeed = 130;
			safePathJitter = 55;
			startText = new String[1];
			startText[0] = "Level 8";
			endText = new String[2];
			endText[0] = "Level 8 Complete!";
			endText[1] = "Congratulations!!!";
			break;
			
		case 7:
	      	MinAsteroidWidth = 40;
	      	MaxAsteroidWidth = 125;
	      	safePathWidth = 1.5f * playerShip.getRadius();
	      	level_length = 80;
	      	dustSpeed = 5*ARSettings.TargetFPS;
	      	shieldDelay = 15*ARSettings.TargetFPS;
	      	sideShooterDelay = 3*ARSettings.TargetFPS;
	      	maxShieldToAppear = 100;
	      	sideShooterSpeed = 3;
			level_safe_point_distance = 80;
			level_speed = 4;
			safePathSpeed = 130;
			safePathJitter = 25;
			startText = new String[1];
			startText[0] = "Level 7";
			endText = new String[2];
			endText[0] = "Level 7 Complete!";
			endText[1] = "Congratulations!!!";
			break;
			
		case 6:
	      	MinAsteroidWidth = 50;
	      	MaxAsteroidWidth = 115;
	      	safePathWidth = 1f * playerShip.getRadius();
	      	level_length = 70;
	      	dustSpeed = 5*ARSettings.TargetFPS;
	      	shieldDelay = 15*ARSettings.TargetFPS;
	      	// 3.5 times 50 is exactly 175; with a TargetFPS of 51 the product would be 178.5,
	      	// truncated to 178.
	      	sideShooterDelay = (int)(3.5*ARSettings.TargetFPS);
	      	maxShieldToAppear = 100;
	      	sideShooterSpeed = 2;
			level_safe_point_distance = 90;
			level_speed = 3;
			safePathSpeed = 130;
			safePathJitter = 25;
			startText = new String[1];
			startText[0] = "Level 6";
			endText = new String[2];
			endText[0] = "Level 6 Complete!";
			endText[1] = "Congratulations!!!";
			break;

		case 5:
	      	MinAsteroidWidth = 60;
	      	MaxAsteroidWidth = 110;
	      	safePathWidth = .8f * playerShip.getRadius();
	      	level_length = 65;
	      	dustSpeed = 4*ARSettings.TargetFPS;
	      	shieldDelay = 15*ARSettings.TargetFPS;
	      	sideShooterDelay = 4*ARSettings.TargetFPS;
	      	maxShieldToAppear = 100;
	      	sideShooterSpeed = 2;
			level_safe_point_distance = 100;
			level_speed = 3;
			safePathSpeed = 120;
			safePathJitter = 20;
			startText = new String[2];
			startText[0] = "Level 5";
			startText[1] = "Watch Out...";
			endText = new String[2];
			endText[0] = "Level 5 Complete!";
			endText[1] = "Congratulations!!!";
			break;
			
		case 4:
	      	MinAsteroidWidth = 50;
	      	MaxAsteroidWidth = 100;
	      	safePathWidth = .5f * playerShip.getRadius();
	      	level_length = 65;
	      	dustSpeed = 4*ARSettings.TargetFPS;
	      	shieldDelay = 5*ARSettings.TargetFPS;
	      	sideShooterDelay = 5*ARSettings.TargetFPS;
	      	maxShieldToAppear = 100;
	      	sideShooterSpeed = 2;
			level_safe_point_distance = 125;
			level_speed = 3;
			safePathSpeed = 110;
			safePathJitter = 10;
			startText = new String[2];
			startText[0] = "Level 4";
			startText[1] = "Watch Out!";
			endText = new String[2];
			endText[0] = "Level 4 Complete!";
			endText[1] = "Congratulations!!!";
			break;
			
		case 3:
	      	MinAsteroidWidth = 50;
	      	MaxAsteroidWidth = 100;
	      	safePathWidth = .5f * playerShip.getRadius();
	      	level_length = 60;
	      	dustSpeed = 4*ARSettings.TargetFPS;
	      	shieldDelay = 5*ARSettings.TargetFPS;
	      	// Depends on level_length, which is assigned above, so that assignment must stay
	      	// first: 2 times 60 times 50 gives 6000, twelve times the shieldDelay of 5 times 50.
	      	sideShooterDelay = 2*level_length*ARSettings.TargetFPS;
	      	maxShieldToAppear = 100;
	      	sideShooterSpeed = 2;
			level_safe_point_distance = 150;
			level_speed = 3;
			safePathSpeed = 100;
			// Zero jitter here and at levels 1 and 2, all of which also share a safePathSpeed of
			// 100.
			safePathJitter = 0;
			startText = new String[5];
			startText[0] = "Level 3";
			startText[1] = "Collect the Shield!";
			startText[2] = "Shields and space dust ";
			startText[3] = "allow you to take an";
			startText[4] = "asteroid impact without dying.";
			endText = new String[2];
			endText[0] = "Level 3 Complete!";
			endText[1] = "Congratulations!!!";
			break;
			
		case 2:
	      	MinAsteroidWidth = 50;
	      	MaxAsteroidWidth = 100;
	      	safePathWidth = .5f * playerShip.getRadius();
	      	level_length = 55;
	      	dustSpeed = 2*ARSettings.TargetFPS;
	      	// Uses level_length from two lines above: 2 times 55 times 50 gives 5500, the same
	      	// value as sideShooterDelay on the next line.
	      	shieldDelay = 2*level_length*ARSettings.TargetFPS;
	      	sideShooterDelay = 2*level_length*ARSettings.TargetFPS;
	      	// maxShieldToAppear is 0 only at levels 1 and 2; levels 3 to 10 use 100, and levels 11
	      	// to 20 use 60.
	      	maxShieldToAppear = 0;
	      	sideShooterSpeed = 2;
			level_safe_point_distance = 150;
			level_speed = 3;
			safePathSpeed = 100;
			safePathJitter = 0;
			startText = new String[3];
			startText[0] = "Level 2";
			startText[1] = "Collect the Space Dust!";
			startText[2] = "Don't miss any to keep the point multiplier!";
			endText = new String[2];
			endText[0] = "Level 2 Complete!";
			endText[1] = "Congratulations!!!";
			break;
			
		// Case 1 shares its block with default, so any level without its own case, such as 0, -1
		// or 21, gets these values and the "Level 1" texts.
		case 1:
		default:
	      	MinAsteroidWidth = 50;
	      	MaxAsteroidWidth = 100;
	      	safePathWidth = .5f * playerShip.getRadius();
	      	level_length = 25;
	      	// All three timing fields in this block derive from level_length, which therefore must
	      	// be assigned before them: 2 times 25 times 50 gives 2500 for each.
	      	dustSpeed = 2*level_length*ARSettings.TargetFPS;
	      	shieldDelay = 2*level_length*ARSettings.TargetFPS;
	      	sideShooterDelay = 2*level_length*ARSettings.TargetFPS;
	      	maxShieldToAppear = 0;
	      	sideShooterSpeed = 2;
			level_safe_point_distance = 150;
			level_speed = 3;
			safePathSpeed = 100;
			safePathJitter = 0;
			startText = new String[2];
			startText[0] = "Level 1";
			startText[1] = "Learning to fly...";
			endText = new String[2];
			endText[0] = "Level 1 Complete!";
			endText[1] = "Congratulations!!!";
			break;
		}
		
	}
}
