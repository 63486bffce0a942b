/*
 * Draws an animated object that scrolls with travel distance, taking one of four frames from a
 * horizontal sprite strip in forward-then-back order. Its size and hit radius scale with
 * ARSettings.phoneScaleFactor, and it is marked as able to kill the player.
 */
package lanvenor.com;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import lanvenor.common.SpaceObject;

public class ARSpeedBoost extends SpaceObject
{
  private int spriteWidth;
  private int spriteHeight;
  private int[] playOrder;

  public ARSpeedBoost(float new_x, float travel_distance, float xspeed, float yspeed,
    AsteroidRaceActivity activity, int animationDelay)
  {
    super(new_x, travel_distance, xspeed, yspeed, activity);

    this.width = (int)(75 * ARSettings.phoneScaleFactor);
    this.height = (int)(75 * ARSettings.phoneScaleFactor);
    // The radius is 0.4 of the diagonal: at scale 1 the diagonal of 75 by 75 is about 106.07,
    // giving 42 after truncation.
    this.radius = (int)(0.4 * Math.sqrt(width * width + height * height));

    // The strip is split into four equal-width frames, so speedUpArrow must already be loaded when
    // this constructor runs.
    this.spriteWidth = AsteroidRaceView.speedUpArrow.getWidth()/4;
    this.spriteHeight = AsteroidRaceView.speedUpArrow.getHeight();

    this.canKillPlayer = true;
    
    this.animationDelay = animationDelay;
    
    // Frames 0, 1, 2, 3, 2, 1 play forward and then back without repeating the end frames.
    playOrder = new int[6];
	playOrder[0] = 0;
	playOrder[1] = 1;
	playOrder[2] = 2;
	playOrder[3] = 3;
	playOrder[4] = 2;
	playOrder[5] = 1;
  }

  public void drawObject(Canvas c, float travel_distance)
  {
    // The frame advances once every animationDelay plus one calls, and the index wraps after 5 to
    // stay inside playOrder.
    if(animationDelayCnt < animationDelay) {
    	animationDelayCnt++;
    } else {
    	animationDelayCnt = 0;
    	++spriteIndex;
    	if( spriteIndex > 5) {
    		spriteIndex = 0;
    	}
    }
    
    // Frame n covers columns n times spriteWidth up to (n + 1) times spriteWidth minus 1.
    Rect src = new Rect(spriteWidth*Math.abs(playOrder[spriteIndex]), 0, spriteWidth*(Math.abs(playOrder[spriteIndex])+1) - 1, this.spriteHeight);
    // The destination is centred on x and on y shifted by travel_distance.
    RectF dest = new RectF(this.x-this.width/2, this.y+travel_distance-this.height/2, this.x+this.width/2, this.y+travel_distance+this.height/2);

    c.drawBitmap(AsteroidRaceView.speedUpArrow, src, dest, p);

    if(activity.view.level.showDebug == true) {
      c.drawCircle(x, y+travel_distance, radius, p);
      c.drawText("(" + Float.toString(x)+", "+ Float.toString(y) +")", x, y+travel_distance, p);
    }
  }
}
